package com.galrero.h5browser.engine.impl;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;

/**
 * A module of the H5 bridge, working on one kit module (T is its service type).
 */
public abstract class PbBaseModule<T> {
    protected PbEngine engine;

    protected PbBaseModule(PbEngine engine) {
        this.engine = engine;
    }

    protected abstract PbMODULE_NAME getCurrentModuleEnum();

    /** The kit module is registered (and the engine is there to answer for). */
    protected boolean isModuleAvailable() {
        return engine != null && getService() != null;
    }

    @SuppressWarnings("unchecked")
    protected T getService() {
        PbModuleObject obj = new PbModuleObject();
        PbKitMain.getInstance().queryModule(getCurrentModuleEnum().getModuleName(), 0, obj);
        try {
            return (T) obj.mModuleObj;
        } catch (ClassCastException e) {
            return null;
        }
    }
}
