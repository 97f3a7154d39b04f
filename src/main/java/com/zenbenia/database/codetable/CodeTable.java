package com.zenbenia.database.codetable;

public class CodeTable {
}
