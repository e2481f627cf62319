package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintAnchor;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Solves constraints for a set of widgets
 */

public class ConstraintSolver {
    public int width = -1;
    public int height = -1;
    public boolean isRtl = false;

    public List<ConstraintWidget> widgets;
    public List<ConstraintWidget> orderedWidgets = new ArrayList<>();
    public List<ConstraintWidget> unorderedWidgets = new ArrayList<>();

    public final int[] cachedSizes = new int[] {-1, -1};

    public HashSet<ConstraintWidget> horizontalSet = new HashSet<>();
    public HashSet<ConstraintWidget> verticalSet  = new HashSet<>();

    public List<ConstraintWidget> horizontalWidgets = new ArrayList<>();
    public List<ConstraintWidget> verticalWidgets  = new ArrayList<>();

    public ConstraintSolver(List<ConstraintWidget> widgets) {
        this.widgets = widgets;
    }

    public ConstraintSolver(List<ConstraintWidget> widgets, boolean isRtl) {
        this.widgets = widgets;
        this.isRtl = isRtl;
    }

    /**
     * Add a widget as being part of this set (0: horizontal, 1: vertical)
     */
    public void addToSet(ConstraintWidget widget, int orientation) {
        // Orientations other than 0 and 1 are ignored here, and getList and getSet return null for
        // them.
        if (orientation == 0) {
            horizontalSet.add(widget);
        } else if (orientation == 1){
            verticalSet.add(widget);
        }
    }

    /**
     * Return a list of the widgets in that orientation
     */
    public List<ConstraintWidget> getList(int orientation) {
        if (orientation == 0) {
            return horizontalWidgets;
        } else if (orientation == 1) {
            return verticalWidgets;
        }
        return null;
    }

    /**
     * Return a set of the widgets in that orientation
     */
    public Set<ConstraintWidget> getSet(int orientation) {
        if (orientation == 0) {
            return horizontalSet;
        } else if (orientation == 1) {
            return verticalSet;
        }
        return null;
    }

    /**
     * Compute the order in which the widgets are visited, following their
     * anchors. Widgets left out are kept as unordered widgets.
     *
     * @return the computed order.
     */
    public List<ConstraintWidget> computeOrder() {
        // The order is computed once; later calls return the same list without recomputing.
        if (!orderedWidgets.isEmpty()) {
            return orderedWidgets;
        }
        int widgetsCount = widgets.size();
        for (int i = 0; i < widgetsCount; i++) {
            ConstraintWidget widget = widgets.get(i);
            // Widgets with b0 set are not used as starting points, though they can still be
            // reached as dependencies.
            if (widget.b0) {
                continue;
            }
            // This cast requires orderedWidgets to be an ArrayList. The field is public and
            // List-typed, so assigning any other List type would throw ClassCastException here.
            addDependencies((ArrayList<ConstraintWidget>) orderedWidgets, widget);
        }
        // Widgets not reached by the traversal are kept for solve.
        unorderedWidgets.clear();
        unorderedWidgets.addAll(widgets);
        unorderedWidgets.removeAll(orderedWidgets);
        return orderedWidgets;
    }

    /**
     * Recursively collect the widget and the widgets its anchors point to
     */
    public final void addDependencies(ArrayList<ConstraintWidget> result, ConstraintWidget widget) {
        // d0 is set right after adding, so a cycle back to this widget returns. The flag is never
        // cleared in this class, so each widget is added at most once.
        if (widget.d0) {
            return;
        }
        result.add(widget);
        widget.d0 = true;
        // When L() holds, the widget is recorded but its children and anchors are not followed.
        if (widget.L()) {
            return;
        }
        if (widget instanceof o2) {
            o2 container = (o2) widget;
            int childCount = container.l0;
            for (int i = 0; i < childCount; i++) {
                ConstraintWidget child = container.k0[i];
                addDependencies(result, child);
            }
        }

        // visit all the widget dependencies
        int count = widget.A.length;
        for (int i = 0; i < count; i++) {
            ConstraintAnchor anchor = widget.A[i].d;
            if (anchor == null) {
                continue;
            }
            ConstraintWidget target = anchor.b;
            // Anchors pointing at u() are not followed.
            if (target == widget.u()) {
                continue;
            }
            addDependencies(result, target);
        }
    }

    /**
     * Compute the position of a widget given its anchors.
     */
    public final void computePosition(ConstraintWidget widget) {

        // Only widgets with b0 set and L() false are positioned. The L() case returns without
        // setting c0.
        if (!widget.b0) {
            return;
        }

        if (widget.L()) {
            return;
        }

        // compute the horizontal position
        int x = 0;
        // Uses the u anchor when present (isStart); otherwise it falls back to s.
        ConstraintAnchor anchor = widget.u.d;
        boolean isStart = anchor != null;
        if (!isStart) {
            anchor = widget.s.d;
        }
        if (anchor != null) {
            ConstraintWidget target = anchor.b;
            if (!target.c0) {
                computePosition(target);
            }
            // Anchor types other than RIGHT and LEFT leave x at 0. For example, with RIGHT,
            // target.I = 10 and target.D() = 50, x starts at 60.
            if (anchor.c == ConstraintAnchor.Type.RIGHT) {
                x = target.I + target.D();
            } else if (anchor.c == ConstraintAnchor.Type.LEFT) {
                x = target.I;
            }
        }
        if (isStart) {
            x -= widget.u.d();
        } else {
            x += widget.s.d() + widget.D();
        }
        widget.f0(x - widget.D(), x);
        // then compute the vertical position
        anchor = widget.w.d;
        if (anchor != null) {
            ConstraintWidget target = anchor.b;
            if (!target.c0) {
                computePosition(target);
            }
            // A w anchor fixes the vertical position directly and marks the widget done, skipping
            // the v and t pass below.
            int top = target.J + target.Q - widget.Q;
            widget.t0(top, widget.F + top);
            widget.c0 = true;
            return;
        }
        // without a matching vertical anchor the horizontal result is kept as the base
        int y = x;
        anchor = widget.v.d;
        isStart = anchor != null;
        if (!isStart) {
            anchor = widget.t.d;
        }
        if (anchor != null) {
            ConstraintWidget target = anchor.b;
            if (!target.c0) {
                computePosition(target);
            }
            if (anchor.c == ConstraintAnchor.Type.BOTTOM) {
                y = target.J + target.r();
            } else if (anchor.c == ConstraintAnchor.Type.TOP) {
                y = target.J;
            }
        }
        // Mirrors the horizontal case: subtract v.d() when anchored from v, otherwise add t.d()
        // and r().
        if (isStart) {
            y -= widget.v.d();
        } else {
            y += widget.t.d() + widget.r();
        }
        widget.t0(y - widget.r(), y);
        widget.c0 = true;
    }

    /**
     * Compute the position of the widgets left out of the computed order.
     */
    public void solve() {
        // Only reads unorderedWidgets, so computeOrder must run first; before that the list is
        // empty and nothing is positioned.
        int widgetsCount = unorderedWidgets.size();
        for (int i = 0; i < widgetsCount; i++) {
            ConstraintWidget widget = unorderedWidgets.get(i);
            computePosition(widget);
        }
    }

}
