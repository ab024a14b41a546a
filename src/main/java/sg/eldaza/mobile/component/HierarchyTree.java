/*
 * Models a checkable, collapsible tree and shows it through a list adapter. A subclass builds the
 * nodes in initialTreeHierarchy, initial stores the result as root, and the adapter calls initial
 * itself when no root exists yet. The adapter flattens the tree into a depth-first list of visible
 * nodes and rebuilds that list on each notifyDataSetChanged, so row clicks change node flags first
 * and refresh afterwards. Selection spreads down to all descendants and up through ancestors,
 * while expanding or collapsing changes only direct children. Callers read and preset selection
 * through the data objects attached to nodes.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;

public abstract class HierarchyTree {
	
	/**
	 * Null until initial runs; the list and object traversals then return empty lists.
	 */
	private TreeNode root;

	protected abstract TreeNode initialTreeHierarchy();
	
	/**
	 * Resource ids used for each row; a checkbox resource of 0 keeps the checkbox's default
	 * button.
	 */
	public interface UiResource {
		public int getIndicatorDownResource();
		public int getIndicatorDetailResource();
		public int getCheckboxButtonResource();
		public int getTextColorResource();
	}
	
	public static class HierarchyTreeAdapter extends BaseAdapter {

		private Context context;
		private HierarchyTree tree;
		/**
		 * Visible nodes in depth-first order; row positions index into it, so it must be rebuilt
		 * whenever visibility changes.
		 */
		private List<TreeNode> nodes;
		private UiResource uiResource;
		
		public HierarchyTreeAdapter(Context context, HierarchyTree tree, UiResource uiResource) {
			this.context = context;
			this.tree = tree;
			if(this.tree.getRoot() == null) {
				this.tree.initial();
			}
			nodes = this.tree.getDeepFirstVisibleListFromTree(); 
			this.uiResource = uiResource;
		}
		@Override
		public int getCount() {
			return nodes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Rebuilds the visible list before the base class redraws, so the row count and positions
		 * match the current expansion state.
		 */
		@Override
		public void notifyDataSetChanged() {
			nodes = tree.getDeepFirstVisibleListFromTree();
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int indent, View view, ViewGroup parent) {
			if(view == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.hierarchytree_row, parent, false);
			}
			final TreeNode node = nodes.get(indent);
			final List<TreeNode> childs = node.getChilds();
			
			TextView textViewIndent = (TextView)view.findViewById(R.id.textView_indent);
			int countParent = tree.countParentLevel(node);
			android.widget.LinearLayout.LayoutParams llp = (android.widget.LinearLayout.LayoutParams)textViewIndent.getLayoutParams();
			// The spacer is 40 pixels per ancestor, so a grandchild of the root, with 2 parents,
			// gets an 80-pixel indent.
			llp.width = countParent * 40;
			textViewIndent.setLayoutParams(llp);

			ImageView imageViewIndicator = (ImageView)view.findViewById(R.id.imageView_indicator);
			if(childs != null && childs.size() != 0) {
				imageViewIndicator.setVisibility(View.VISIBLE);
				// The first child's visibility decides the arrow; it matches its siblings as long
				// as visibility is changed only through setChildsVisibility.
				imageViewIndicator.setImageResource(childs.get(0).isVisible() ? uiResource.getIndicatorDownResource() : uiResource.getIndicatorDetailResource());
			}
			else {
				// Leaf rows hide the indicator but keep its space, so labels stay aligned with
				// rows that have children.
				imageViewIndicator.setVisibility(View.INVISIBLE);
				imageViewIndicator.setImageResource(uiResource.getIndicatorDetailResource());
			}
			
			CheckBox checkBoxSelection = (CheckBox)view.findViewById(R.id.checkBox_selection);
			if(uiResource.getCheckboxButtonResource() != 0) {
				checkBoxSelection.setButtonDrawable(uiResource.getCheckboxButtonResource());
			}
			// Recycled row views get a new tag on every bind, and the listener reads the node back
			// from the clicked view.
			checkBoxSelection.setTag(node);
	        checkBoxSelection.setChecked(node.isSelected());
	        checkBoxSelection.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;
					final TreeNode treeNode = (TreeNode)cb.getTag();
					// The node is updated first so setParentSelection counts it when checking
					// whether every sibling is selected.
					treeNode.setSelected(cb.isChecked());
					tree.setAllChildsSelection(treeNode, cb.isChecked());
					tree.setParentSelection(treeNode, cb.isChecked());
					notifyDataSetChanged();
				}
	        });
	        
	        TextView textViewLabel = (TextView)view.findViewById(R.id.textView_label);
			textViewLabel.setText(node.getLabel());
			textViewLabel.setTextColor(context.getResources().getColor(uiResource.getTextColorResource()));
			
			// tapping the row expands or collapses the node's direct children
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hidden children keep their own children's flags, and addVisibleNodesToList
					// skips the whole hidden subtree, so re-expanding restores the previous nested
					// state.
					if(childs != null && childs.size() != 0) {
						tree.setChildsVisibility(node, !childs.get(0).isVisible());
						notifyDataSetChanged();
					}
				}
			});
	        
			return view;
		}
		
	}
	
	public static class TreeNode {
		private String id;
		private String label;
		private boolean selected;
		private boolean visible;
		private Object data;
		private TreeNode parent;
		private List<TreeNode> childs;
		
		/**
		 * Giving a parent links this node into that parent's child list, unless the list already
		 * holds it; a null child list becomes an empty one.
		 */
		public TreeNode(String id, String label, boolean selected, boolean visible, Object data, TreeNode parent, List<TreeNode> childs) {
			this.id = id;
			this.label = label;
			this.selected = selected;
			this.visible = visible;
			this.data = data;
			this.parent = parent;
			this.childs = childs;
			if(this.childs == null) this.childs = new ArrayList<TreeNode>();
			if(parent != null && !parent.getChilds().contains(this)) {
				parent.getChilds().add(this);
			}
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		public boolean isVisible() {
			return visible;
		}
		public void setVisible(boolean visible) {
			this.visible = visible;
		}
		public Object getData() {
			return data;
		}
		public void setData(Object data) {
			this.data = data;
		}
		public TreeNode getParent() {
			return parent;
		}
		public void setParent(TreeNode parent) {
			this.parent = parent;
		}
		public List<TreeNode> getChilds() {
			return childs;
		}
		public void setChilds(List<TreeNode> childs) {
			this.childs = childs;
		}
		
	}
	
	public TreeNode getRoot() {
		return root;
	}

	public void initial() {
		this.root = initialTreeHierarchy();
	}
	
	/**
	 * Collects the data of selected nodes in depth-first order, skipping selected nodes that carry
	 * no data.
	 */
	public List getSelectedObjects() {
		List objects = new ArrayList();
		addSelectedObjectsToList(root, objects);
		return objects;
	}

	private void addSelectedObjectsToList(TreeNode node, List objects) {
		if(node != null) {
			if(node.isSelected() && node.getData() != null)
				objects.add(node.getData());
			if(node.getChilds() != null) {
				for(TreeNode child : node.getChilds()) {
					addSelectedObjectsToList(child, objects);
				}
			}	
		}
	}
	
	/**
	 * For each object, selects the first node in depth-first order whose data equals it, hidden
	 * nodes included, then lets ancestors become selected once all their children are. Existing
	 * selections are never cleared, and descendants of a matched node stay as they were.
	 */
	public void setSelectedObjects(List objects) {
		List<TreeNode> nodes = getDeepFirstListFromTree();
		if(objects != null) {
			for(Object object : objects) {
				for(TreeNode node : nodes) {
					if(node != null && node.getData() != null) {
						if(node.getData().equals(object)) {
							node.setSelected(true);
							setParentSelection(node, true);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Every non-null data object in depth-first order, regardless of selection or visibility.
	 */
	public List getAllObjects() {
		List objects = new ArrayList();
		addAllObjectsToList(root, objects);
		return objects;
	}
	
	private void addAllObjectsToList(TreeNode node, List objects) {
		if(node != null) {
			if(node.getData() != null)
				objects.add(node.getData());
			if(node.getChilds() != null) {
				for(TreeNode child : node.getChilds()) {
					addAllObjectsToList(child, objects);
				}
			}	
		}
	}
	
	/**
	 * Recurses, so every descendant is set, not only direct children.
	 */
	public void setAllChildsSelection(TreeNode node, boolean selection) {
		if(node.getChilds() != null) {
			for(TreeNode child : node.getChilds()) {
				child.setSelected(selection);
				setAllChildsSelection(child, selection);
			}
		}
	}
	
	/**
	 * Only direct children change; deeper nodes keep their flags.
	 */
	public void setChildsVisibility(TreeNode node, boolean visible) {
		if(node.getChilds() != null) {
			for(TreeNode child : node.getChilds()) {
				child.setVisible(visible);
			}
		}
	}
	
	// a parent becomes selected once all its children are; deselecting any child deselects all ancestors
	public void setParentSelection(TreeNode node, boolean selection) {
		if(node != null) {
			TreeNode parent = node.getParent();
			if(parent != null) {
				if(selection) {
					// With children A and B, selecting A alone finds B unselected and stops;
					// selecting B too finds no mismatch, selects the parent and repeats the check
					// one level up.
					boolean nonMatch = false;
					for(TreeNode child : parent.getChilds()) {
						if(child.isSelected() != selection) {
							nonMatch = true;
							break;
						}
							
					}
					if(!nonMatch) {
						parent.setSelected(true);
						setParentSelection(parent, true);
					}
				}
				else {
					parent.setSelected(false);
					setParentSelection(parent, false);
				}
			}
		}
	}
	
	public int countParentLevel(TreeNode node) {
		// Depth from the root: the root gives 0 and its children give 1.
		return node.getParent() == null ? 0 : countParentLevel(node.getParent()) + 1;
	}
	
	public List<TreeNode> getDeepFirstListFromTree() {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		addNodesToList(root, nodes);
		return nodes;
	}

	private void addNodesToList(TreeNode node, List<TreeNode> nodes) {
		if(node != null) {
			nodes.add(node);
			if(node.getChilds() != null && node.getChilds().size() != 0){
				for(TreeNode child : node.getChilds()) {
					addNodesToList(child, nodes);
				}
			}
		}
	}
	
	public List<TreeNode> getDeepFirstVisibleListFromTree() {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		addVisibleNodesToList(root, nodes);
		return nodes;
	}

	/**
	 * A hidden node prunes its whole subtree, and a hidden root yields an empty list.
	 */
	private void addVisibleNodesToList(TreeNode node, List<TreeNode> nodes) {
		if(node != null) {
			if(node.isVisible()) {
				nodes.add(node);
				if(node.getChilds() != null && node.getChilds().size() != 0){
					for(TreeNode child : node.getChilds()) {
						addVisibleNodesToList(child, nodes);
					}
				}
			}
		}
	}
	
}
