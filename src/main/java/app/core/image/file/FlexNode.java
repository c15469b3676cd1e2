/*
 * Holds one layout node's sizing settings (basis, fixed size, grow, rotation, margins, pinned and
 * fixed flags) with the Bounds object that places its content, and computes the node's size from
 * them. Content arrives as a Measurable, as a Transition given to the bounds, or as an item passed
 * through setItem, and computeSize picks its path by which of these is present. Attachments live
 * in a map created on first put, and the copy constructor gives the copy its own containers for
 * some members while sharing others, such as the children list.
 */
package app.core.image.file;

import app.core.image.BaseNode;
import app.core.image.BoundsException;
import app.core.image.LayoutChild;
import app.core.image.Measurable;
import app.core.image.NodeType;
import app.core.image.Transition;
import app.core.image.TransitionState;
import app.core.image.UncheckedBoundsException;
import app.core.image.file.node.Node;

import java.util.ArrayList;
import java.util.HashMap;

public class FlexNode extends BaseNode implements Node
{
    /**
     * Every constructor but the copy constructor sets this range to 0..1; the copy constructor
     * replaces the object with the result of Bounds.copyOf on the source.
     */
    public Bounds bounds = new Bounds(null);
    public Measurable measurable;
    public Transition transition;
    public Wrapper wrapper;
    public Decoration decoration;
    public int index;

    /**
     * Only one of basis and size is in effect at a time, since setBasis zeroes size and setSize
     * zeroes basis; zero or below counts as unset for hasBasis and hasSize.
     */
    public float basis;
    public float size = 0.0F;
    public boolean pinned = false;
    public int grow = 1;
    public int rotation = 1;
    public boolean fixed = false;
    public boolean visible = false;
    public int spanCount = 4;

    /**
     * Raw edge margins; while the node is visible the getters add a share of the base margin on
     * top of these.
     */
    public float right = 2.0F;
    public float left = 2.0F;
    public float top = 2.0F;
    public float bottom = 2.0F;

    public NodeKey key = NodeKey.DEFAULT;
    /**
     * Stays null until assigned; a copied node holds the same list reference, so edits to the list
     * show in both nodes.
     */
    public ArrayList<ChildNode> children = null;
    /**
     * Null until the first putAttachment.
     */
    public HashMap<NodeKey, Attachment> attachments = null;

    public NodeType id = new NodeType();

    public FlexNode()
    {
        super(0, 0, 0, 0);
        borderWidth = 0.5f;
        priority = 15;
        bounds.setRange(0, 1f);
    }

    public FlexNode(Transition transition)
    {
        super(0, 0, 0, 0);
        borderWidth = 0.5f;
        priority = 15;
        this.transition = transition;
        bounds.setTransition(transition);
        bounds.setRange(0, 1f);
    }

    /**
     * With animated true the measurable is kept and each margin becomes half the border width,
     * 0.25. Otherwise it is frozen and wrapped in a Transition given to the bounds, the measurable
     * field stays null and margins are zero, so computeSize takes the bounds path rather than the
     * measurable path.
     */
    public FlexNode(Measurable m, boolean animated)
    {
        super(0, 0, 0, 0);
        borderWidth = 0.5f;
        priority = 15;
        bounds.setRange(0, 1f);

        if (animated)
        {
            measurable = m;
            setMargins(borderWidth / 2f);
        }
        else
        {
            m.setAnimated(false);

            transition = new Transition(new TransitionState(m, 0, 0, true));
            bounds.setTransition(transition);
            setMargins(0);
        }
    }

    /**
     * Wrapper and the attachments map get new containers, and measurable and bounds go through
     * their copyOf helpers. Transition, id, key, decoration and children are the same references
     * as in the source, and the new map holds the same Attachment values.
     */
    public FlexNode(FlexNode copy)
    {
        super(copy.x, copy.y, copy.width, copy.height);
        copyBase(copy);
        spanCount = copy.spanCount;
        right = copy.right;
        left = copy.left;
        top = copy.top;
        bottom = copy.bottom;
        size = copy.size;
        pinned = copy.pinned;
        grow = copy.grow;
        rotation = copy.rotation;
        index = copy.index;
        fixed = copy.fixed;
        visible = copy.visible;
        if (copy.wrapper != null) wrapper = new Wrapper(copy.wrapper);
        measurable = Measurable.copyOf(copy.measurable);
        key = copy.key;
        bounds = Bounds.copyOf(copy.bounds);
        transition = copy.transition;
        basis = copy.basis;
        id = copy.id;
        decoration = copy.decoration;
        if (copy.attachments != null) attachments = new HashMap<>(copy.attachments);
        children = copy.children;
    }

    @Override
    public void setId(NodeType id)
    {
        this.id = id;
    }

    @Override
    public Attachment getAttachment(NodeKey key)
    {
        // Null both when nothing was ever stored and when the key is absent.
        return attachments != null ? attachments.get(key) : null;
    }

    @Override
    public HashMap<NodeKey, Attachment> getAttachments()
    {
        // Null if putAttachment was never called.
        return attachments;
    }

    @Override
    public void putAttachment(NodeKey key, Attachment att)
    {
        if (attachments == null) attachments = new HashMap<>();
        attachments.put(key, att);
    }

    @Override
    public void setKey(NodeKey key)
    {
        this.key = key;
    }

    public ArrayList<ChildNode> getChildren()
    {
        return children;
    }

    @Override
    public NodeType getId()
    {
        return id;
    }

    @Override
    public NodeKey getKey()
    {
        return key;
    }

    @Override
    public int getIndex()
    {
        return index;
    }

    public float computeSize()
    {
        // a value of 90 or 270 swaps the measured axes
        boolean horizontal = getRotation() == 90 || getRotation() == 270;
        Measurable m = getMeasurable();
        float newSize = 0;
        if (m != null)
        {
            // Resetting to 100 percent first means w is read at natural scale, not at a scale left
            // by an earlier call.
            m.setPercent(100);

            float w = (horizontal ? m.getHeight() : m.getWidth());
            // Scales so the measured extent fills the parent width less margins and min size:
            // parent width 200, left 2, right 2, min size 16 and w 90 give (200-20)/90*100 = 200
            // percent.
            m.setPercent((getParentWidth() - getLeft() - getRight() - getMinSize()) / w * 100f);

            float rem = (horizontal ? m.getWidth() : m.getHeight());
            // The other extent, read at the new scale, is taken from the height left after the top
            // and bottom margins.
            setComputedSize((getAvailableHeight() - getTop() - getBottom()) - rem);
        }
        else if (((!horizontal || !hasSize()) && getBounds() != null))
        {
            // Animator and run work on the object Bounds.copyOf returns, not on the node's own
            // bounds field.
            Bounds b = Bounds.copyOf(getBounds());

            float start, center, end, offset;
            if (horizontal)
            {
                start = getParentWidth() - getLeft();
                center = 0;
                end = getMinSize() + getRight();
                offset = 20000f;
            }
            else
            {
                start = getAvailableHeight() - getTop();
                center = getMinSize() + getRight();
                // without a set size the end is left practically unbounded
                end = hasSize() ? (getAvailableHeight() + getBottom()) - getSize() : -1073741824;
                offset = (isPinned() ? 20000f : getParentWidth() - getLeft());
            }

            Animator.animate(b, center, end, offset, start);

            // The checked BoundsException from run is rethrown unchecked, so computeSize declares
            // no checked exception.
            try
            {
                b.run(true);
            }
            catch (BoundsException e)
            {
                throw new UncheckedBoundsException(e);
            }

            if (horizontal)
            {
                setComputedSize((getAvailableHeight() - getTop() - getBottom()) - b.getDefaultMargin());
            }
            else
            {
                // The trailing size counts only for a fixed node; the bottom margin is then taken
                // off.
                float min = b.getLeadingSize();
                float max = isFixed() ? min + b.getTrailingSize() : min;
                setComputedSize(max - getBottom());
            }
        }
        else
        {
            // Reached when the node is horizontal with a set size, or has neither a measurable nor
            // bounds.
            setComputedSize(getAvailableHeight() - getSize());
        }

        // The value read back by getSizeField counts only if it differs from top plus bottom;
        // otherwise newSize stays 0.
        float cz = getSizeField();
        if (cz != getTop() + getBottom())
            newSize = cz;

        // A set size overrides everything, and a basis acts only as a floor: computed 30 with
        // basis 50 returns 50, computed 80 returns 80, and a size of 40 returns 40 in either case.
        if (hasSize())
        {
            newSize = getSize();
        }
        else if (hasBasis() && newSize < getBasis())
        {
            newSize = getBasis();
        }

        return newSize;
    }

    public Measurable getMeasurable()
    {
        return measurable;
    }

    @Override
    public boolean isInline()
    {
        return false;
    }

    public Decoration getDecoration()
    {
        return decoration;
    }

    public Bounds getBounds()
    {
        return bounds;
    }

    public void setBounds(Bounds bounds)
    {
        this.bounds = bounds;
    }

    public void setRotation(int rotation)
    {
        this.rotation = rotation;
    }

    public int getRotation()
    {
        return rotation;
    }

    public void setGrow(int grow)
    {
        this.grow = grow;
    }

    public int getGrow()
    {
        return grow;
    }

    public float getBasis()
    {
        return basis;
    }

    public void setBasis(float linearMinSize)
    {
        // Clearing size makes hasSize false, so computeSize applies this basis as a minimum.
        this.basis = linearMinSize;
        size = 0f;
    }

    public boolean hasBasis()
    {
        return getBasis() > 0f;
    }

    public float getSize()
    {
        return size;
    }

    public boolean hasSize()
    {
        return getSize() > 0f;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setSize(float size)
    {
        this.size = size;
        // Clearing basis means this size alone decides computeSize's result.
        this.basis = 0f;
    }

    public void setMargins(float edges)
    {
        // Sets only the raw fields; visible nodes still get the base share added by the getters.
        top = right = left = bottom = edges;
    }

    public float getTop()
    {
        if (isVisible())
        {
            // Adds half the base unless hasRightGap is true, then all of it: top 2 with top base 6
            // gives 5, or 8 with a right gap. All four edge getters take their divisor from the
            // same hasRightGap test.
            float mul = hasRightGap() ? 1f : 2f;
            float margin = top;
            margin += getTopBase() / mul;
            return margin;
        }

        return top;
    }

    public float getRight()
    {
        if (isVisible())
        {
            float mul = hasRightGap() ? 1f : 2f;
            float margin = right;
            margin += getRightBase() / mul;
            return margin;
        }

        return right;
    }

    public float getLeft()
    {
        if (isVisible())
        {
            float mul = hasRightGap() ? 1f : 2f;
            float margin = left;
            margin += getLeftBase() / mul;
            return margin;
        }

        return left;
    }

    public float getBottom()
    {
        if (isVisible())
        {
            float mul = hasRightGap() ? 1f : 2f;
            float margin = bottom;
            margin += getBottomBase() / mul;
            return margin;
        }

        return bottom;
    }

    public void setAlign(int align)
    {
        bounds.setAlign(align);
    }

    public int getAlign()
    {
        return bounds.getAlign();
    }

    public int getGravity()
    {
        return bounds.getGravity();
    }

    public int getSpanCount()
    {
        return spanCount;
    }

    public boolean isPinned()
    {
        return pinned;
    }

    public boolean isFixed()
    {
        return fixed;
    }

    public void setTransition(Transition transition)
    {
        // Drops any measurable and wrapper source; the assignment inside the call both stores the
        // transition and registers it as the bounds listener.
        measurable = null;
        wrapper = null;
        bounds.setListener(this.transition = transition);
    }

    public void setItem(LayoutChild item)
    {
        // An existing wrapper is dropped and the bounds listener detached before the new item is
        // attached.
        if (wrapper != null)
        {
            wrapper = null;
            bounds.setListener(null);
        }

        // A Wrapper item, or each Wrapper directly among a BaseDialog's items, is disabled before
        // the bounds receive it; Wrappers nested deeper are not reached, and other items,
        // including null, go straight to bounds.setItem.
        if (item instanceof Wrapper)
        {
            ((Wrapper) item).setEnabled(false);
        }
        else if (item instanceof BaseDialog)
        {
            for (LayoutChild child : ((BaseDialog) item).getItems())
            {
                if (child instanceof Wrapper)
                    ((Wrapper) child).setEnabled(false);
            }
        }

        bounds.setItem(item);
    }
}
