/*
 * XML-serialized record of a wrong answer, identified by course id and the entity's image name
 * without extension. Simple XML builds instances through the private constructor and fills the
 * annotated fields.
 */
package com.pelbeza.android.data;

import com.pelbeza.android.util.FileUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A recorded mistake: the course and the entity's image name without extension.
 */
@Root(name = "mistake")
public final class Mistake {
	@Element
	public String cid;

	@Element(name = "image")
	public String entityImageName;

	private Mistake() {
	}

	public Mistake(Entity entity, String cid) {
		this.cid = cid;
		this.entityImageName = FileUtils.removeExtension(entity.image);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Mistake)) return false;
		Mistake mistake = (Mistake) other;
		// Equality and hash both use the two fields, so the same entity in the same course counts
		// once in a set; both fields must be non-null here.
		return cid.equals(mistake.cid) && entityImageName.equals(mistake.entityImageName);
	}

	@Override
	public int hashCode() {
		return cid.hashCode() * 31 + entityImageName.hashCode();
	}
}
