package com.galrero.pbmobile.trade.personalinfo;

/**
 * The personal info page as its Presenter updates it.
 */
public interface PbIPersonalInfoView {
    void updateEditMode();

    void updateModifyBtn();

    void updateEditable();

    void updateSaveBtn();
}
