package com.galrero.h5browser.view;

public class PbWebView {
}
