/*
 * Orders TraceNode objects by ascending distance for sorting untyped collections.
 */
package surreal.quake3.collision;

import java.util.Comparator;

final class NodeComparator implements Comparator{

	@Override
	public final int compare(Object arg0, Object arg1) {
		TraceNode n0 = (TraceNode)arg0;
		TraceNode n1 = (TraceNode)arg1;
		return n0.compareDistance(n1);
	}

}
