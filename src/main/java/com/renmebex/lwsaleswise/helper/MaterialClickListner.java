package com.renmebex.lwsaleswise.helper;

import com.renmebex.lwsaleswise.pojo.AdvMaterial;

/**
 * Click on an advertising material row.
 */
public interface MaterialClickListner {
    /**
     * Called with the material of the tapped row, once per tap.
     */
    void onItemClick(AdvMaterial advMaterial);
}
