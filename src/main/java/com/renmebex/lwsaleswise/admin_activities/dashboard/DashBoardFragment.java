/*
 * Fetches the signed-in company's sales summary from the server and draws it as a grouped bar
 * chart of sales tax and total sales per month. The view is inflated first, then initView creates
 * the settings, finds the chart and sends a POST request. The request is built from stored login
 * details. A loading dialog is shown before the request and hidden in every callback. When the
 * device is online, a payment sync is also started alongside the request.
 */
package com.renmebex.lwsaleswise.admin_activities.dashboard;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashBoardFragment extends Fragment {
View view;
	BarChart chart;
	SettingsMain settingsMain;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view field must be assigned before initView runs, because initView finds the chart
		// through it.
		view=inflater.inflate(R.layout.fragment_dash_board, container,false);
		initView();
		return view;
	}

	private void initView() {

		// The settings must exist before getDashBoardData, since the request parameters are read
		// from them.
		settingsMain= new SettingsMain(getActivity());
		chart= (BarChart) view.findViewById(R.id.chart);
		
		getDashBoardData();
		// getDashBoardData does its own connectivity check and shows a toast when offline; the
		// payment sync simply does not run in that case.
		if (SettingsMain.isConnectingToInternet(getActivity())) {
			Utils.syncPayments(getActivity(), 0, "");
		}
	}
	
	private void getDashBoardData() {
		if (SettingsMain.isConnectingToInternet(getActivity())) {
			SettingsMain.showDilog(getActivity());
			RequestParams rParams = new RequestParams();
			// If any put throws, the error is printed and the request is still sent with only the
			// parameters added before the failure.
			try {
				rParams.put("company_id", settingsMain.getSalesPersonCompnyId());
				rParams.put("email", settingsMain.getUserName());
				rParams.put("password", settingsMain.getUserPassword());
				rParams.put("admin_d", settingsMain.getUserLogin());

			} catch (Exception e) {
				e.printStackTrace();
			}
			UrlController.saleswise_post(getActivity(),
					UrlController.GET_SALES_DATA_DASHBOARD, rParams,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.d("GET_SALES_DATA_DASHBOAR", response.toString());

							try {
								// The chart is drawn only for a non-empty response whose success
								// is true. Missing keys throw and are caught below, so the chart
								// is left unchanged.
								if (response.length() > 0) {
									if (response.getBoolean("success")) {
										
										drawBarChart(response.getJSONObject("data").getJSONArray("sale_data"));
										
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							// This sits outside the try, so the dialog is hidden even when parsing
							// fails.
							SettingsMain.hideDilog();
						}

						// The three failure overloads cover error bodies that parse as an object,
						// an array or a raw string; each one logs the error and hides the dialog.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable e, JSONObject response) {
							super.onFailure(statusCode, headers, e, response);
							SettingsMain.hideDilog();
							Log.d("GET_SALES_DATA_DASHBOAR",
									String.valueOf(response) + e);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable e, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, e,
									errorResponse);
							Log.d("GET_SALES_DATA_DASHBOAR",
									String.valueOf(errorResponse) + e);
							SettingsMain.hideDilog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							Log.d("GET_SALES_DATA_DASHBOAR",
									String.valueOf(responseString) + throwable);
							SettingsMain.hideDilog();
						}
					});
		} else {
			Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * Element i of saleData becomes x index i in both data sets, so the tax and sales bars for one
	 * month share index i and label months.get(i). For example, a two-element array gives indices
	 * 0 and 1.
	 */
	private void drawBarChart(JSONArray saleData) {
		try {
			ArrayList<BarEntry> tax_val=new ArrayList<>();
			ArrayList<BarEntry> sale_val=new ArrayList<>();
			BarEntry barEntry;
			ArrayList<String> months=new ArrayList<>();
			JSONObject dataObj;
			
			Log.d("saleData length", ""+saleData.length());
			for (int i = 0; i < saleData.length(); i++) {
				dataObj=saleData.getJSONObject(i);
				Log.d("dataObj at"+i,dataObj.toString());
				
				// The double is cast to float before Utils.round is called with 2.
				barEntry=new BarEntry(Utils.round((float) dataObj.getDouble("tax1"), 2), i);
				tax_val.add(barEntry);
				
				barEntry=new BarEntry(Utils.round((float) dataObj.getDouble("sales"), 2), i);
				sale_val.add(barEntry);
				
				// A missing field in any element throws inside the loop, and the outer catch then
				// skips drawing the whole chart.
				months.add(""+dataObj.getString("month"));
			}
			
			BarDataSet set1=new BarDataSet(tax_val,"Total Sale Tax");
			
			set1.setColor(Color.rgb(219, 127, 41));
			
			BarDataSet set2=new BarDataSet(sale_val,"Total Sale");
			set2.setColor(Color.rgb(24, 230, 83));
			
			// set1 (tax) is added before set2 (sales).
			ArrayList<BarDataSet> groups=new ArrayList<>();
			groups.add(set1);
			groups.add(set2);
			
			BarData data=new BarData(months,groups);
			
			
			
			chart.setData(data);
			chart.setDescription("Overview Chart");
			chart.animateXY(2000, 2000);
			// invalidate makes the chart redraw with the new data, animated over 2000 ms on each
			// axis.
			chart.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
