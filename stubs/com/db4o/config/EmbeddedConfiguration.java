// Stand-in for the db4o library: the settings handed to Db4oEmbedded.openFile.
package com.db4o.config;

public class EmbeddedConfiguration {

	private final CommonConfiguration common = new CommonConfiguration();

	public CommonConfiguration common() {
		return common;
	}
}
