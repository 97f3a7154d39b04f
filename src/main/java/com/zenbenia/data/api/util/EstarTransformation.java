package com.zenbenia.data.api.util;

public class EstarTransformation {
}
