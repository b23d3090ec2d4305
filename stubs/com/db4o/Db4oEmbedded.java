// Stand-in for the db4o library: opens a file-backed object container. The file holds a JSON list
// of {"class": name, "object": the object as Gson writes it}; it is read on open and rewritten on
// commit and close.
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;
import com.db4o.ext.ExtObjectContainer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Db4oEmbedded {

	public static EmbeddedConfiguration newConfiguration() {
		return new EmbeddedConfiguration();
	}

	/**
	 * The configuration is ignored here, so cascade and other per-class settings have no effect;
	 * db4o applies the settings it is given when it opens the file.
	 */
	public static ObjectContainer openFile(EmbeddedConfiguration config, String path) {
		return new FileContainer(new File(path));
	}

	private static class Result<T> extends ArrayList<T> implements ObjectSet<T> {
	}

	private static class FileContainer implements ExtObjectContainer {
		private final Gson gson = new Gson();
		private final File file;
		/** The stored instances; compared by identity, so storing one again updates it. */
		private final List<Object> objects = new ArrayList<>();
		private boolean closed;

		FileContainer(File file) {
			this.file = file;
			if (!file.exists())
				return;
			try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) {
					JsonObject entry = e.getAsJsonObject();
					Class<?> type = Class.forName(entry.get("class").getAsString());
					objects.add(gson.fromJson(entry.get("object"), type));
				}
			} catch (IOException | ClassNotFoundException e) {
				throw new IllegalStateException("cannot read " + file, e);
			}
		}

		private int indexOf(Object obj) {
			for (int i = 0; i < objects.size(); i++)
				if (objects.get(i) == obj)
					return i;
			return -1;
		}

		@Override
		public <T> ObjectSet<T> query(Class<T> type) {
			Result<T> result = new Result<>();
			for (Object o : objects)
				if (type.isInstance(o))
					result.add(type.cast(o));
			return result;
		}

		@Override
		public void store(Object obj) {
			if (indexOf(obj) < 0)
				objects.add(obj);
		}

		@Override
		public void delete(Object obj) {
			int i = indexOf(obj);
			if (i >= 0)
				objects.remove(i);
		}

		@Override
		public void commit() {
			JsonArray all = new JsonArray();
			for (Object o : objects) {
				JsonObject entry = new JsonObject();
				entry.addProperty("class", o.getClass().getName());
				entry.add("object", gson.toJsonTree(o));
				all.add(entry);
			}
			try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
				gson.toJson(all, out);
			} catch (IOException e) {
				throw new IllegalStateException("cannot write " + file, e);
			}
		}

		/**
		 * Only close looks at the closed flag: query, store, delete and commit keep working after
		 * it. db4o throws DatabaseClosedException when a closed container is used.
		 */
		@Override
		public boolean close() {
			if (closed)
				return false;
			commit();
			closed = true;
			return true;
		}

		@Override
		public boolean isClosed() {
			return closed;
		}

		@Override
		public ExtObjectContainer ext() {
			return this;
		}
	}
}
