/*
 * Collects seven style layers and an optional base layer, and merges them into one ThemeBuilder on
 * request. Styles reach a layer through the applyToLayer methods, which first pass each key
 * through uniqueKey. When usedKeys is set, keys are renamed to generated ones, with renamedKeys
 * and the counter kept as state across calls.
 */
package app.core.share.util.image.file;

import java.util.HashMap;
import java.util.HashSet;

public class ThemeResources {

	/**
	 * Next numeric suffix for generated keys, held in a one-element array; it advances on every
	 * attempt, including ones rejected as already used.
	 */
	public int[]counter = new int[]{0};

	public Layer layer1 = new Layer();
	public Layer layer2 = new Layer();
	public Layer layer3 = new Layer();
	public Layer layer4 = new Layer();
	public Layer layer5 = new Layer();
	public Layer layer6 = new Layer();
	public Layer layer7 = new Layer();

	public HashSet<NodeKey> usedKeys;	// keys that generated keys must not collide with
	public HashMap<NodeKey, NodeKey> renamedKeys;	// original key to its generated unique key

	public Layer baseLayer;

	/**
	 * Builds the theme from the base layer and all style layers
	 * @return the theme
	 */
	public Layer getResources() {
		ThemeBuilder result = new ThemeBuilder();

		if (baseLayer != null)
			result.setBaseLayer(baseLayer);

		// Layers are added in fixed order from 1 to 7, after the base layer is set.
		result.addLayer(NodeKey.LAYER_1,layer1);
		result.addLayer(NodeKey.LAYER_2,layer2);
		result.addLayer(NodeKey.LAYER_3,layer3);
		result.addLayer(NodeKey.LAYER_4,layer4);
		result.addLayer(NodeKey.LAYER_5,layer5);
		result.addLayer(NodeKey.LAYER_6,layer6);
		result.addLayer(NodeKey.LAYER_7,layer7);

		return result;
	}

	public void setLayer3(Layer otherLayer) {
		layer3.setLayer(otherLayer);
	}

	public void addLayer3(Layer otherLayer) {
		layer3.addLayer(otherLayer);
	}

	public NodeKey uniqueKey(NodeKey originalKey) {
		if(usedKeys!=null){
			// Needs renamedKeys to be non-null whenever usedKeys is; a key already renamed gets
			// the same generated key again.
			NodeKey uniqueKey = renamedKeys.get(originalKey);
			if(uniqueKey==null){
				// Example: with counter at 0 and usedKeys holding Xi0, the loop yields Xi1 and
				// leaves counter at 2.
				do{
					uniqueKey = new NodeKey("Xi"+(counter[0]++));
				}
				while(usedKeys.contains(uniqueKey));
				renamedKeys.put(originalKey, uniqueKey);
			}

			return uniqueKey;
		}
		else{
			return originalKey;
		}
	}

	public NodeKey applyToLayer1(NodeKey key, Attribute attr) {
		key = uniqueKey(key);
		layer1.applyStyle(key, attr);
		return key;
	}

	public NodeKey applyToLayer2(NodeKey key, Attribute attr) {
		key = uniqueKey(key);
		layer2.applyStyle(key, attr);
		return key;
	}

	public NodeKey applyToLayer3(NodeKey key, Attribute attr) {
		key = uniqueKey(key);
		layer3.applyStyle(key, attr);
		return key;
	}

	public NodeKey applyToLayer4(NodeKey key, Attribute attr) {
		key = uniqueKey(key);
		layer4.applyStyle(key, attr);
		return key;
	}

	public NodeKey applyToLayer7(NodeKey key, Attribute attr) {
		key = uniqueKey(key);
		layer7.applyStyle(key, attr);
		return key;
	}

}
