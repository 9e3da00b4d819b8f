/*
 * Makes a deep copy of an object by serializing it into a memory buffer and reading it back.
 */
package com.cms.activity.review.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectClone {

		/**
		 * src and every object it reaches must be Serializable, or the wrapped
		 * NotSerializableException is thrown; a null src yields null.
		 */
		public static <T> T cloneTo(T src) throws RuntimeException {
			ByteArrayOutputStream memoryBuffer = new ByteArrayOutputStream();
			ObjectOutputStream out = null;
			ObjectInputStream in = null;
			T dist = null;
			try {
				out = new ObjectOutputStream(memoryBuffer);
				out.writeObject(src);
				out.flush();
				in = new ObjectInputStream(new ByteArrayInputStream(
						memoryBuffer.toByteArray()));
				dist = (T) in.readObject();
			} catch (Exception e) {
				// Any checked serialization or class-loading failure surfaces as an unchecked
				// RuntimeException.
				throw new RuntimeException(e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex) {
						throw new RuntimeException(ex);
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
						throw new RuntimeException(ex);
					}
				}
			}
			return dist;
		}
	

}
