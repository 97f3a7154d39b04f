package com.galrero.infocollect;

public class PbJSDLibVersion {
}
