package com.galrero.infocollect;

public class PbHSLibVersion {
}
