package com.galrero.h5browser.engine.impl;

public class PbEngine {
}
