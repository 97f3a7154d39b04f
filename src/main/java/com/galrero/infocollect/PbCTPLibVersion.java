package com.galrero.infocollect;

public class PbCTPLibVersion {
}
