package com.galrero.h5browser.engine.interfaces.hq;

public class HQInterface {
}
