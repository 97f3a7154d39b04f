package com.galrero.h5browser.engine.impl;

public class PbH5Utils {
}
