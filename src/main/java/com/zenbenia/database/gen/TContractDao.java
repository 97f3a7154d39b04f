package com.zenbenia.database.gen;

public class TContractDao {
}
