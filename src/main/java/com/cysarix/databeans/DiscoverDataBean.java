/*
 * Plain holder for an id, name, photo and address, all public fields set by its only constructor.
 */
package com.cysarix.databeans;

public class DiscoverDataBean {

	public String photo;
	public String name;
	public String address;
	public int id;

	public DiscoverDataBean(int id,String name, String photo,String  address) {
		super();
		this.id=id;
		this.name = name;
		this.address = address;
		this.photo = photo;
	}

}
