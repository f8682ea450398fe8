/*
 * Holds one id and one value, set in the constructor and read through getters.
 */
package org.calranor.geea.spark2;

public class Pair<ID, Value>
{
	private ID id;
	private Value value;
	
	public Pair(ID id, Value value)
	{
		this.id = id;
		this.value = value;
	}

	public ID getId() {
		return id;
	}

	public Value getValue() {
		return value;
	}	
}
