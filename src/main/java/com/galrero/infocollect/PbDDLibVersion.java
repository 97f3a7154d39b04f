package com.galrero.infocollect;

public class PbDDLibVersion {
}
