package com.zenbenia.database.entity;

public class Commodity2 {
}
