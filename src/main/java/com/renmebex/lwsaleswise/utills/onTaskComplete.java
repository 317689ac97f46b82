package com.renmebex.lwsaleswise.utills;

/* Called back by WebService1 and Webservice when a download ends. */
public interface onTaskComplete {

    void onTaskCompleted(String result, String Message) throws Exception;
}
