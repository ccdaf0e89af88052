/*
 * Holds an integer id and a name. Equality and hashing use only the id, so two records with the
 * same id but different names are equal.
 */
package app.model;

public class ItemRecord {

	private int id;
	private String name;
	
	public ItemRecord() {
		
	}
	
	public ItemRecord(int id, String name, String flagName) {
		this.id = id;
		this.name = name;
	}
	
	public ItemRecord(int id, String name, String file, int duration) {
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean equals(Object o) {
		ItemRecord i = (ItemRecord) o;
		return id == i.getId();
	}
	
	public int hashCode() {
		return id;
	}
}
