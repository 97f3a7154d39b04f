package com.galrero.infocollect;

public class PbFCLibVersion {
}
