package com.galrero.pbkit;

public class PbAppConstants {
}
