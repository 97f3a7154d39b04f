package com.zenbenia.database.codetable.recorder;

public class CodeTableRecorder {
}
