package lu.solronix.util.jdbc;

/** The bean of the tests' rows (id, name). */
public class Item {
	/**
	 * The property names match the columns id and name, for bean mapping in the tests.
	 */
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
