package com.galrero.uimanager.data.cloudtrade.interfaces;

public class OnBindingAccount {
}
