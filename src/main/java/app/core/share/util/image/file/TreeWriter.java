package app.core.share.util.image.file;

import app.core.share.util.image.file.tree.TreeSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Writer for an image tree.
 * <p>
 * A <code>TreeWriter</code> is attached to an {@link ImageSaver}. It
 * <ol>
 * <li>collects {@link Attachment}s per index through
 * {@link #addAttribute(int, Attribute)} and
 * {@link #setAttachment(int, Attribute)},</li>
 * <li>on {@link #write()}
 * <ul>
 * <li>encodes the collected attachments into {@link Attribute}s,</li>
 * <li>puts the main layer and the connected nodes of the {@link #root}
 * container <code>Layer</code> into this <code>Layer</code>,</li>
 * <li>visits this <code>Layer</code> and its linked layers and hands them to
 * the <code>ImageSaver</code>.</li>
 * </ul>
 * </li>
 * </ol>
 */
public class TreeWriter extends Layer implements TreeSource {

	public ImageSaver saver;

	/** Collected <code>Attachment</code>s by index. */
	public HashMap<Integer, Attachment> attachments = new HashMap<>();

	/** <code>#Node</code> container `Layer`. */
	public Layer root = null;

	/** <code>#Node</code> data */
	public HashMap<NodeKey, Attachment> nodes = null;

	/** Encoded <code>Attachment</code>s by index. */
	public HashMap<Integer, Attribute> attributes = null;

	public Attribute attribute;

	/**
	 * Creates a writer to visit {@link Layer}s under a specified
	 * {@link ImageSaver}.
	 * 
	 * @param saver
	 */
	public TreeWriter(ImageSaver saver) {
		super(NodeKey.TREE);
		this.saver = saver;
		this.attribute = saver.createAttribute();
	}

	/**
	 * Gets the attribute created by the saver for this tree writer.
	 * 
	 * @return the attribute of this tree writer
	 */
	public Attribute getAttribute() {
		return attribute;
	}

	/**
	 * Gets the saver attached to this tree writer.
	 * 
	 * @return the associated image saver
	 */
	public ImageSaver getSaver() {
		return saver;
	}

	/**
	 * Encodes the collected attachments, puts the main layer and the
	 * connected nodes into this <code>Layer</code> and visits the resulting
	 * tree with the <code>Saver</code>.
	 * 
	 * @throws IOException
	 */
	public void write() throws IOException {
		buildAttributes();

		// This local shadows the field `root`: it is the main layer read back from the encoded
		// attributes, while `this.root` stays the #Node container.
		Layer root = LayerReader.read(attributes, saver);

		// main layer from the encoded attributes
		if (root != null) {
			put(NodeKey.MAIN_LAYER, saver.encode(root).build());
		}

		// connect #Nodes
		if ((this.root != null) && !nodes.isEmpty()) {
			// `nodes` must be set whenever `root` is non-null, since it is read here without a
			// null check.
			for (Map.Entry<NodeKey, Attachment> i : nodes.entrySet()) {
				Attachment node = i.getValue();
				if (node.isSingle())
					this.root.put(i.getKey(),
							saver.encode(node).build());
				else if (node.isList()) {
					// List entries that are not single are dropped from the encoded list.
					ElementList source = (ElementList) node, e = new ElementList();
					for (int j = 0; j < source.size(); ++j)
						if (source.get(j).isSingle())
							e.add(saver.encode(source.getLayer(j)).build());
					this.root.put(i.getKey(), e);
				} // end node .size
			} // end each node
			// NODES is put only when a container exists and at least one node was collected.
			put(NodeKey.NODES, saver.encode(this.root).build());
		} // end root

		visit(this, this.attribute);
	}

	/**
	 * Prepares an explicitly decoded or supplementary {@link Attribute}.
	 * <p>
	 * Fills the attribute into {@link #attachments} to be written later.
	 * 
	 * @param i
	 *            the index for which the supplementary attribute is added,
	 * @param value
	 *            the attribute to be collected in an {@link ElementList} which
	 *            is stored in the attachment map under the specified index.
	 */
	public void addAttribute(int i, Attribute value) {
		Integer key = Integer.valueOf(i);
		ElementList arg = (ElementList) attachments.get(key);
		if (arg == null) {
			arg = new ElementList();
			attachments.put(key, arg);
		} // end .put
		arg.add(value);

	}

	@Override
	public Attachment getAttachment(NodeKey key) {
		Layer root = getLayer(NodeKey.LAYERS);
		// Returns null when there is no LAYERS layer or it does not accept the key.
		if ((root != null) && root.accepts(key))
			return root.get(key);
		else
			return null;
	}

	/**
	 * Visits a {@link Layer}: replaces linked layers among its elements by
	 * their attributes, visits them recursively and hands the layer to the
	 * saver.
	 * 
	 * @param source
	 *            the `Layer` to get content from,
	 * @param attr
	 *            the according `Attribute` to save the layer with.
	 */
	public final void visit(Layer source, final Attribute attr) throws IOException {
		Attachment node = source.get(NodeKey.ELEMENTS);
		if ((node != null) && node.isList()) {
			ElementList elements = (ElementList) node;
			for (int i = 0; i < elements.size(); ++i) {
				// only linked layers
				Layer elementLayer = elements.getLayer(i);
				// An element counts as a link only if its layer's ATTRIBUTE is LINK and the
				// element itself is a `Link`; anything else is left untouched.
				if ((elementLayer != null)
						&& NodeKey.LINK.equals(elementLayer
								.get(NodeKey.ATTRIBUTE))
						&& (elements.get(i) instanceof Link)) {
					Link link = (Link) elementLayer;
					// save linked layer
					elements.set(i, link.getAttribute());
					visit(link, link.getAttribute());
				} // end Link
			} // end each element
		} // end ElementList

		// save layer
		if (attr != null)
			saver.save(source, attr);
	} // end receive

	/**
	 * Fills an {@link Attribute} into this instance of {@link TreeWriter}
	 * under an index.
	 * <p>
	 * Only one <code>Attribute</code> per index is kept, unlike
	 * {@link #addAttribute(int, Attribute)}.
	 * 
	 * @param index - the specified index
	 * @param attachment - coded image data
	 */
	public void setAttachment(int index, Attribute attachment) {
		// This replaces any list collected at the same index by `addAttribute`.
		attachments.put(Integer.valueOf(index), attachment);
	}

	public final void buildAttributes() throws IOException {
		// Encoding happens only once; attachments added after the first call to `write()` are
		// never encoded, because `attributes` is kept.
		if (attributes != null)
			return; // attributes already set

		attributes = new HashMap<>();
		for (Integer key : attachments.keySet()) {
			Attachment node = attachments.get(key);
			// Entries that are neither lists nor `Attribute`s get no encoded attribute.
			if (node.isList()) // attribute lists
			{
				ElementList arg = (ElementList) node;
				attributes.put(key, saver.encode(arg).build());
			} // end .addNode
			else if (node instanceof Attribute) {
				attributes.put(key, (Attribute) node);
			} // end Attribute
		}
	}
}
