package com.galrero.infocollect;

public class PbFMLibVersion {
}
