package com.galrero.pbkit.selfstock;

public class PbCloudSelfListener {
}
