package com.letv.tracker2.msg.bean;

import java.io.Serializable;

/**
 * A version, either as one string ("2.8") or as major.minor.patch with an optional build label.
 * The request builder sends the string when it is set, the numbers otherwise.
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;

	private String version;
	private int major = -1;
	private int minor = -1;
	private int patch = -1;
	private String build;

	public Version() {
	}

	public Version(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getPatch() {
		return patch;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	/**
	 * True when there is something to send: a non-empty version string, or all three numbers.
	 */
	public boolean hasRequiredFields() {
		if (version != null) {
			return !version.isEmpty();
		}
		return major >= 0 && minor >= 0 && patch >= 0;
	}

	/**
	 * The version string when set, else "major.minor.patch" with "." and the build label when there
	 * is one.
	 */
	@Override
	public String toString() {
		if (version != null) {
			return version;
		}
		String text = major + "." + minor + "." + patch;
		return build != null ? text + "." + build : text;
	}
}
