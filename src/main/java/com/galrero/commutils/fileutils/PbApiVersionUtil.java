package com.galrero.commutils.fileutils;

public class PbApiVersionUtil {
}
