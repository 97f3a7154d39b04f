package com.galrero.pbmobile.home;

/**
 * The discover tab (page 907000): the H5 module page web1/modules/faxian.
 */
public class PbFaxianFragment extends PbH5ComNoNativeTitleFragment {

    @Override
    protected String getDefaultUrl() {
        return "web1/modules/faxian/index.html";
    }
}
