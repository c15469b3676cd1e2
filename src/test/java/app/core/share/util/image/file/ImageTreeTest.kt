/*
 * Unit tests for the object-tree classes in this package: ThemeResources key renaming, TreeWriter,
 * TreeNode, ObjectLoader, the colour classes and RegexSplitter. Objects are built around a Context
 * wrapped in an ImageSaver. After a write, Context.getObject(number) returns the object written
 * under that number, and the tests use that to see what was written. Each test builds its own
 * Context, so no numbering is shared between tests.
 */
package app.core.share.util.image.file

import app.core.share.util.image.ColorTriple
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ImageTreeTest {
    @Test
    fun themeRenamesKeysUniquelyAndBuildsTheResources() {
        val theme = ThemeResources()
        // "Xi0" is already taken, so renaming starts at "Xi1". The second rename, in another
        // layer, gets "Xi2", so one counter serves all layers.
        theme.usedKeys = hashSetOf(NodeKey("Xi0"))
        theme.renamedKeys = HashMap()
        val saver = ImageSaver(Context())
        val font = saver.createAttribute()
        val key = theme.applyToLayer1(NodeKey("F1"), font)
        assertEquals(NodeKey("Xi1"), key)
        // A key that has been renamed once maps to the same new name through renamedKeys instead
        // of getting a fresh one.
        assertEquals(key, theme.uniqueKey(NodeKey("F1")))
        assertEquals(NodeKey("Xi2"), theme.applyToLayer2(NodeKey("Im1"), saver.createAttribute()))

        // The resources are built from what the applyToLayer calls recorded: layer 1 maps the new
        // key to the font attribute. In this case LAYER_2, which received an entry, is accepted,
        // and LAYER_5 is not.
        val resources = theme.resources
        assertEquals(font, resources.getLayer(NodeKey.LAYER_1)!!.nameOf(key))
        assertTrue(resources.accepts(NodeKey.LAYER_2))
        assertTrue(!resources.accepts(NodeKey.LAYER_5))
    }

    @Test
    fun treeWriterWritesTheParentTreeAndLinkedElements() {
        val context = Context()
        val saver = ImageSaver(context)
        val writer = TreeWriter(saver)
        val element = Link(saver)
        writer.put(NodeKey.ELEMENTS, ElementList(element))
        // Number keys 0 and 3 are registered. write() stores them in NUMS as key and value pairs,
        // so the keys end up at indices 0 and 2.
        writer.addAttribute(0, element.attribute)
        writer.setAttachment(3, saver.createAttribute())
        writer.write()

        val tree = writer.get<Layer>(NodeKey.MAIN_LAYER)
        val nums = tree.get<ElementList>(NodeKey.NUMS)
        // NUMS alternates number and attribute, so indices 0 and 2 are the keys in the order they
        // were added.
        assertEquals(listOf(0.0, 3.0), listOf(nums.get(0), nums.get(2)).map { (it as Scalar).value })
        // the element in K is replaced by its reference, and both are written
        assertEquals(element.getAttribute(), writer.get<ElementList>(NodeKey.ELEMENTS).items[0])
        // Writing the tree also writes the element that ELEMENTS referred to, under the number of
        // its attribute.
        assertSame(element, context.getObject(element.getAttribute().number))
        assertSame(writer, context.getObject(writer.getAttribute().number))
    }

    @Test
    fun treeNodesPutLinksChildrenAndMergedResources() {
        val context = Context()
        val parent = TreeNode(context)
        val kid = TreeNode(context)
        // The parent and the kid link to each other before apply(), which copies these links into
        // the entries as CHILDREN and LINKED.
        parent.children = arrayListOf(kid)
        kid.linked = parent
        val fonts = Layer().apply { put(NodeKey("F1"), Scalar(1)) }
        // The provider's layer is merged into the kid's RESOURCES entry when apply() runs.
        kid.providers = listOf(ResourceProvider { Layer().apply { put(NodeKey.LAYER_1, fonts) } })
        kid.apply()
        parent.apply()

        assertEquals(parent.value, kid.nameOf(NodeKey.LINKED))
        assertEquals(kid.value, (parent.get<ElementList>(NodeKey.CHILDREN)).get(0))
        assertEquals(Scalar(1), kid.getLayer(NodeKey.RESOURCES)!!.getLayer(NodeKey.LAYER_1)!!.get(NodeKey("F1")))
        // copyNode keeps the same linked object (assertSame) and equal entries.
        val copy = TreeNode.copyNode(kid) as TreeNode
        assertSame(kid.linked, copy.linked)
        assertEquals(kid.entries, copy.entries)
    }

    @Test
    fun objectLoaderReplacesFormsAndWritesQueuedObjects() {
        val document = Document()
        // addObject returns the number under which the Layer is stored. That number is the key for
        // operators and loadObject.
        val form = document.addObject(Layer().apply { put(NodeKey.CONTENTS, Callback(null, "0 0 m".toByteArray(), 0)) })
        val other = document.addObject(Scalar(7))
        val context = Context()
        val loader = ObjectLoader(document, ImageSaver(context))
        // Registering an Operator under the form's number makes loadObject rebuild the form. The
        // operator's bytes are written later, under number 10, by save().
        loader.operators[form] = Operator(10, floatArrayOf(0f, 0f, 10f, 20f), null, "1 0 0 RG".toByteArray())

        // The rebuilt object is a Callback tagged as a FORM with the IDENTITY matrix, and it keeps
        // the original CONTENTS bytes.
        val built = loader.loadObject(form, 9) as Callback
        assertEquals(NodeKey.FORM, built.get(NodeKey.SUBTYPE))
        assertEquals(ObjectLoader.IDENTITY, built.get(NodeKey.MATRIX))
        assertArrayEquals("0 0 m".toByteArray(), built.bytes)

        // getLength hands out one number per source object, so a repeat call returns the same
        // number. The object is queued until save() writes it.
        val number = loader.getLength(other, 0)
        assertEquals(number, loader.getLength(other, 0))
        loader.save()
        assertEquals(Scalar(7), context.getObject(number))
        // After save(), the operator's bytes are written under its number, and its changed flag is
        // cleared so it is not written again.
        assertArrayEquals("1 0 0 RG".toByteArray(), (context.getObject(10) as StreamObject).bytes)
        assertTrue(!loader.operators[form]!!.isChanged)
    }

    @Test
    fun colorsAndSplitting() {
        // An Int is divided by 255, so 51 gives 0.2. A Float above 1 is clamped to 1.
        assertEquals(0.2f, GrayColor(51).value, 0.0001f)
        assertEquals(1f, GrayColor(2f).value, 0f)
        assertEquals(1, TypedColor.getType(GrayColor(0.5f)))
        assertEquals(0, TypedColor.getType(ColorTriple.DEFAULT_BASE))
        // Components keep only their low 8 bits before dividing by 255: 256 becomes 0 (0.0), 128
        // stays 128, and -1 becomes 255 (1.0).
        val rgb = RgbColor(256, 128, -1)
        assertEquals(listOf(0.0, 128 / 255.0, 1.0), rgb.items.map { (it as Scalar).value })
        // Matches and the text between them both become pieces. "[0-9]" matches one digit, so "22"
        // gives two pieces. With two patterns, each run of letters or digits becomes one piece.
        assertArrayEquals(arrayOf("x", "1", "y", "2", "2"), RegexSplitter(arrayOf("[0-9]")).split("x1y22"))
        assertArrayEquals(arrayOf("ab", "12", "c"), RegexSplitter(arrayOf("[a-z]+", "[0-9]+")).split("ab12c"))
        // An empty map gives null rather than an empty result.
        assertNull(LayerReader.read(HashMap(), ImageSaver(Context())))
    }
}
