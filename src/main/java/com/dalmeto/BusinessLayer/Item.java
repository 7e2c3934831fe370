package com.dalmeto.BusinessLayer;

// Una fila de la lista de archivos convertidos
public class Item {
	public int id;
	public String title;
	public String desc;
	public String pubDate;
}
