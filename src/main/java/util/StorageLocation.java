/*
 * Models where a value lives, either a named register or a memory operand written as offset(base),
 * and each getter throws a RuntimeException when called on the wrong kind of location.
 */
package util;

public final class StorageLocation {
	// true: memory operand (offset + base register); false: plain register
	public boolean inMemory;
	/**
	 * Set only by the memory constructor, so it stays null for register locations.
	 */
	private String baseRegister;
	private int offset;
	/**
	 * Set only by the register constructor, so it stays null for memory locations.
	 */
	private String register;
	
	public StorageLocation(String baseRegister, int offset) {
		this.baseRegister = baseRegister;
		this.offset = offset;
		inMemory = true;
	}

	public StorageLocation(String register) {
		this.register = register;
		inMemory = false;
	}
	
	public final String getBaseRegister() {
		if (!inMemory)
			throw new RuntimeException("Location is not in memory");
		
		return baseRegister;
	}
	
	public final int getOffset() {
		if (!inMemory)
			throw new RuntimeException("Location is not in memory");
		
		return offset;
	}
	
	public final String getRegister() {
		if (inMemory)
			throw new RuntimeException("Location is in memory");
		
		return register;
	}
	
	@Override
	public final String toString() {
		if (inMemory) {
			// For example, base "sp" with offset -8 prints as "Memory address: -8(sp)".
			return "Memory address: " + offset + "(" + baseRegister + ")";
		} else {
			return "Register: " + register;
		}
	}
	
	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof StorageLocation)) {
			return false;
		}
		
		StorageLocation other = (StorageLocation)o;
		
		// The kinds are compared first because a memory location never equals a register location,
		// and the fields of the other kind are null.
		if (inMemory != other.inMemory) {
			return false;
		}
		
		if (inMemory) {
			if (!baseRegister.equals(other.baseRegister) || offset != other.offset) {
				return false;
			}
		} else {
			if (!register.equals(other.register)) {
				return false;
			}
		}
		
		return true;
	}
}
