/*
 * Immutable record of one template placeholder, fixed at construction.
 */
package info.informatica.text;

/**
 * A placeholder of a template: its name, format and offset in the text.
 */
public class TemplateItem
{
	private final String name;
	private final ObjectFormat format;
	private final int pos;

	public TemplateItem(String name, ObjectFormat format, int pos) {
		this.name = name;
		this.format = format;
		this.pos = pos;
	}

	public String getName() {
		return name;
	}

	public ObjectFormat getFormat() {
		return format;
	}

	public int getPos() {
		return pos;
	}

	public String toString() {
		// E.g. the name total with the format %5d prints ${total,%5d}, since ObjectFormat.toString
		// gives its spec.
		return "${" + name + ',' + format + '}';
	}
}
