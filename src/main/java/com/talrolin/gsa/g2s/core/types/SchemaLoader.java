/*
 * Builds one vendor schema version when the class is initialized, links two other version strings
 * to it through G2SSchemaVersion.addAlias, and exposes its string form as a constant.
 */
package com.talrolin.gsa.g2s.core.types;

import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.SchemaLoaderSource;

/**
 * Here's where we configure the IGT specific schema(s).
 */
public final class SchemaLoader implements SchemaLoaderSource {

	/**
	 * This runs createSchemaVersion, which reads VENDOR. VENDOR is a compile-time constant, so its
	 * value is already available here even though it is declared below.
	 */
	public static final String SCHEMA_VERSION = SchemaLoader.createSchemaVersion();
	public static final String VENDOR = "IGT";

	private static String createSchemaVersion() {
		G2SSchemaVersion version = new G2SSchemaVersion(
			"3.1.0-igt",
			3000,
			"The G2S Schema version 3.1.0 used by IGT",
			VENDOR
		);

		G2SSchemaVersion.addAlias("2.1.0-igt", "3.1.0-igt");
		G2SSchemaVersion.addAlias("3.0.0-igt", "3.1.0-igt");

		return version.getSchemaVersionAsString();
	}

	private SchemaLoader() {
	}

}
