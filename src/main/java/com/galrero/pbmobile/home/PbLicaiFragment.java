package com.galrero.pbmobile.home;

/**
 * The wealth management tab (page 906000): the H5 module page web1/modules/licai.
 */
public class PbLicaiFragment extends PbH5ComNoNativeTitleFragment {

    @Override
    protected String getDefaultUrl() {
        return "web1/modules/licai/index.html";
    }
}
