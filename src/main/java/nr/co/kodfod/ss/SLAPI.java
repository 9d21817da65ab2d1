/*
 * Writes one object to a file with Java serialization and reads it back, creating missing parent
 * folders before writing; both methods pass any I/O or class error to the caller.
 */
package nr.co.kodfod.ss;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SLAPI {
	public static void save(Object obj, String path) throws Exception{
		new File(path).getParentFile().mkdirs();
		try(ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path))){
			oos.writeObject(obj);
		}
	}
	public static Object load(String path) throws Exception{
		try(ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path))){
			return ois.readObject();
		}
	}
}
