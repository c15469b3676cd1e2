package app.core.share.util.image.file;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Builds the objects that replace objects of the document when it is saved, and writes the
 * objects that were queued while doing so.
 */
public class ObjectLoader {
  public static final Literal IDENTITY = new Literal("[1 0 0 1 0 0]");
  public static final Scalar UNIT_SCALAR = new Scalar(1);
  public HashMap<Integer, Operator> operators = new HashMap<>();
  public HashSet<Integer> visited = new HashSet<Integer>();
  public ArrayList<Integer> pending = new ArrayList<Integer>();
  public Document document;
  public ImageSaver saver;
  public Tracker source;
  // 0 means that no value has been assigned to the object yet
  public int[] lengths;

  /**
   * Creates an object to handle the building of replacement objects.
   *
   * @param document Used to read the document that is optimized
   * @param saver Used to write the optimized document
   */
  public ObjectLoader(Document document, ImageSaver saver) {
    this.document = document;
    this.saver = saver;
    source = document.openSource();
    lengths = new int[document.getObjectCount()];
  }

  /**
   * Returns the resources used by the input object.
   *
   * @param objNum ID of an object to fetch resources used by the object
   * @return The resources used by the object
   */
  public DirectObject getResources(int objNum) {
    return Document.resolve(document.getObject(objNum).get(NodeKey.RESOURCES));
  }

  /**
   * Returns the value the saver assigned to an object. On first use a value is assigned and the
   * object is queued for writing.
   *
   * @param objNum ID of the object
   * @param attrFlags Not used
   * @return The value assigned to the object
   */
  public int getLength(int objNum, int attrFlags) {
    // Zero marks an unassigned slot, so a value of 0 from the saver would be allocated again on
    // the next call.
    if (lengths[objNum] == 0) {
      lengths[objNum] = saver.allocateLength();
      // An object is queued only when its value is first assigned.
      pending.add(objNum);
    }
    return lengths[objNum];
  }

  /** Writes all queued objects, including those queued while writing. */
  public void processPending() throws IOException {
    Integer objNum;
    while(!pending.isEmpty())
    {
      // Swapping in a fresh list means objects queued while this batch is written land in the next
      // round, not in the list being iterated. The loop ends only when a round queues nothing.
      ArrayList<Integer> current = pending;
      pending = new ArrayList<Integer>();
      for (int i=0; i<current.size(); i++) {
        objNum = current.get(i);
        // An object queued more than once is written only once.
        if (!visited.contains(objNum)) {
          visited.add(objNum);
          saver.writeObject(document.readObject(objNum), lengths[objNum]);
        }
      }
    }
  }

  /**
   * Builds the object that replaces the given object of the {@link Document}, using the operator
   * registered for it.
   *
   * @param objNum ID of the object to be fetched
   * @param length Passed on when a new {@link Callback} is created from the object's data
   * @return The object to be saved in the PDF
   */
  public StreamObject loadObject(int objNum, int length) throws IOException {
    Layer object = document.getObject(objNum);
    DirectObject contents = Document.resolve(object.get(NodeKey.CONTENTS));
    Callback callback;
    Layer saverParams = new Layer();
    byte[] imgData;
    
    if (contents != null) {
      // A stream is reused with its entries copied, and null image data marks this case for the
      // branch below.
      if (contents.isStream()) {
        saverParams.copyFrom((Callback)contents);
        imgData = null;
      } else {
        // fetch image data
        imgData = document.readStreamData(objNum, source);
      }
    } else {
      // Without contents, the form gets empty data.
      imgData = new byte[0];
    }
    
    // saver params
    saverParams.put(NodeKey.RESOURCES, Document.resolve(object.get(NodeKey.RESOURCES)));
    // These entries are put after the copy, so they override any copied values.
    saverParams.put(NodeKey.TYPE, NodeKey.XOBJECT);
    saverParams.put(NodeKey.SUBTYPE, NodeKey.FORM);
    
    // operator for draw
    Operator operator = operators.get(objNum);
    
    // params for draw
    saverParams.put(NodeKey.BBOX, new ByteSource(operator.getBBox()));
    ElementList matrix = operator.getMatrix();
    if(matrix == null) {
      // Without a matrix from the operator, the identity matrix is used.
      saverParams.put(NodeKey.MATRIX, IDENTITY);
    }
    else {
      saverParams.put(NodeKey.MATRIX, matrix);
    }
    saverParams.put(NodeKey.FORM_TYPE, UNIT_SCALAR);
    
    // create Callback and return it
    if(imgData == null) {
      callback = new Callback((Callback)contents, saverParams);
    }
    else {
      callback = new Callback(document, imgData, length);
      callback.addEntries(saverParams);
    }
    return callback;
  }

  /**
   * Gets the {@link Document} used.
   *
   * @return The document that the {@link ObjectLoader} uses for loading
   */
  public Document getDocument() {
    return document;
  }

  /**
   * Saves the optimized document with the {@link ImageSaver}.
   *
   * @throws IOException Thrown if there is an issue writing the document
   */
  public void save() throws IOException {
    try {
      // The source is finished before any replacement is built.
      source.finish();
      
      for (Operator xobject : operators.values()) {
        if(xobject.isChanged()) {
          saver.replaceObject(xobject.build(saver.getContext()), xobject.getObjectNumber());
          xobject.markSaved();
        }
      }
      
      // This runs after the replacements, so objects queued while building them are also written.
      processPending();
    } finally {
      try {
        // Close failures are swallowed so they cannot hide an exception from the save.
        source.close();
      } catch (Exception ignored) {
        // do nothing
      }
    }
  }
}
