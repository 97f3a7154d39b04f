package com.galrero.uimanager.data.ocrsdk;

public class Utils {
}
