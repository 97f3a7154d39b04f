package com.zenbenia.database.codetable.strategy;

public interface ICodeInfo {
}
