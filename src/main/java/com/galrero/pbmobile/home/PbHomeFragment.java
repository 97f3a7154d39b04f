package com.galrero.pbmobile.home;

/**
 * The home tab (pages 700001 and 900001): the H5 module page web1/modules/home.
 */
public class PbHomeFragment extends PbH5ComNoNativeTitleFragment {

    @Override
    protected String getDefaultUrl() {
        return "web1/modules/home/index.html";
    }
}
