package com.lordeza.konverter.othermodules;

//интерфейс для асинхроного задания, реализуем, если хотим привязаться к окончанию работы в асинхроном задании
public interface InterfaceAT {
	abstract void startAsyncTask();
	abstract void returnResult(boolean res);
	abstract void returnResult(String[] args);
	abstract void endAsyncTask();
}
