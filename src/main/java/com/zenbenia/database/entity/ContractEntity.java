package com.zenbenia.database.entity;

public class ContractEntity {
}
