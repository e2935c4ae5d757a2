/*
 * Turns filesystem paths into repository entries inside RepositoryGroups. Each FileNode pairs a
 * path with its parent directory, a timestamp and a display name taken from Settings. addUnique
 * adds a node to a caller's list only if no node for the same directory beats it. createNodes and
 * updateNodes both sort the caller's list by timestamp, reuse repositories that already exist for
 * a path and drop those nodes from the list. They then create repositories for the rest inside a
 * callback run by the groups and mark the new ones recently used: createNodes picks short,
 * collision-free names, while updateNodes builds groups that mirror the directory tree.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileNode {

    public final Path file;
    public final Path directory;
    /**
     * Used only as the sort key in createNodes and updateNodes.
     */
    private final long timestamp;
    /**
     * Also drives compareLocation, so the Settings display name decides which node wins in
     * addUnique.
     */
    public final String displayName;

    public FileNode(@NotNull Path path, @NotNull Path parent, long timestamp) {
        this.file = path;
        this.directory = parent;
        this.timestamp = timestamp;
        Settings settings = Settings.getInstance();
        this.displayName = settings.getDisplayName(path);
    }

    @Override
    public String toString() {
        return this.displayName;
    }

    /**
     * Adds the node unless a node with the same directory refers to the same path
     * or has a display name that is not longer than the new one.
     *
     * @return true when the node was added, false otherwise
     */
    public static boolean addUnique(FileNode newValue, List repositories, @Nullable Set newSet) {
        // Only the first node in the list with the same directory is compared; directories match
        // through Objects.equals, so two null directories match too.
        FileNode existingNode = FileNode.findByParent(newValue.directory, repositories);
        if (existingNode != null) {
            boolean exists = Objects.equals(existingNode.file, newValue.file);
            if (exists) {
                return false;
            }
            // Negative means the new display name has fewer slashes or, with equal slashes, fewer
            // characters; e.g. new "a/c" beats existing "a/b/c", while names of equal depth and
            // length keep the existing node.
            if (FileNode.compareLocation(newValue, existingNode) < 0) {
                repositories.remove(existingNode);
            } else {
                return false;
            }
        }
        repositories.add(newValue);
        // newSet gains the node when its directory was new; a replacement is recorded only if the
        // replaced node was itself in newSet, so replacing a node outside newSet leaves newSet
        // unchanged.
        if (newSet != null && (existingNode == null || newSet.remove(existingNode))) {
            newSet.add(newValue);
        }
        return true;
    }

    /**
     * Returns the repositories for all given nodes, found and created alike, and changes the
     * caller's list: it is re-sorted and nodes with an existing repository are removed. Found
     * repositories are returned but not marked recently used; only created ones are.
     */
    public static Set createNodes(List paths, RepositoryGroups groups) {
        // Sorting first means repositories are created and marked recently used in timestamp
        // order.
        paths.sort((a, b) -> {
            FileNode aa = (FileNode)a;
            FileNode bb = (FileNode)b;
            return CompareUtils.compareLongs(aa.timestamp, bb.timestamp);
        });
        return (Set)groups.executeChecked(() -> {
            int sub;
            Set result = new HashSet();
            HashMap nodeRepositories = new HashMap();
            Iterator li = paths.iterator();
            while (li.hasNext()) {
                FileNode node = (FileNode)li.next();
                Repository repository = groups.findRepository(node.file);
                if (repository == null) continue;
                nodeRepositories.put(node, repository);
                // Removing the node leaves paths holding only nodes that still need a repository,
                // which the naming passes and the final loop rely on.
                li.remove();
                result.add(repository);
            }
            // Names are built from the last path segments; more parent segments are added while names collide.
            for (sub = 0; sub <= 2; ++sub) {
                // Each pass groups unresolved nodes by candidate name; for /home/u/proj/app pass 0
                // yields "app", pass 1 "proj - app" and pass 2 "u - proj - app".
                HashMap titles = new HashMap();
                for (FileNode node : (List<FileNode>)paths) {
                    int index;
                    Repository repository = (Repository)nodeRepositories.get(node);
                    // Nodes named in an earlier pass are skipped, so only colliding nodes get
                    // longer names.
                    if (repository != null) continue;
                    File file = PathNames.toFile(node.file);
                    String fullName = FilePaths.toPathString(file);
                    String name = fullName.replace(File.separatorChar, '/');
                    int endIndex = name.lastIndexOf('/');
                    // An endIndex of 0 means a single leading slash, as in "/x", so no parent
                    // segments are added and the name is "x"; with no slash at all (-1) the whole
                    // string is used.
                    if (endIndex > 0) {
                        for (int level = 0; level < sub && (index = name.lastIndexOf('/', endIndex - 1)) >= 0; ++level) {
                            endIndex = index;
                        }
                    }
                    String startName = name;
                    if (endIndex >= 0) {
                        startName = name.substring(endIndex + 1);
                    }
                    String repoName = TextUtils.replace(startName, "/", " - ");
                    ((List)titles.computeIfAbsent(repoName, ignored -> new ArrayList())).add(node);
                }
                Iterator it = titles.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();
                    String repoName = (String)entry.getKey();
                    List nodes = (List)entry.getValue();
                    // A unique name is taken at once; on the last pass colliding names are taken
                    // anyway, so two nodes can share a name. Each new repository is moved into the
                    // group that getGroupForPath reports for its path.
                    if (sub >= 2 || nodes.size() <= 1) {
                        it.remove();
                        for (FileNode node : (List<FileNode>)nodes) {
                            RepositoryGroup group = groups.getGroupForPath(node.file, null, null);
                            Repository repository = groups.addRepository(repoName, node.file);
                            groups.moveRepository(repository, group);
                            nodeRepositories.put(node, repository);
                        }
                    }
                }
                // Stops once no collisions remain; after the third pass titles is always empty.
                if (!titles.isEmpty()) continue;
                break;
            }
            // paths now holds only nodes that had no repository at the start, so only created
            // repositories are marked here.
            for (FileNode node : (List<FileNode>)paths) {
                Repository repository = (Repository)nodeRepositories.get(node);
                if (repository == null) continue;
                groups.markRecentlyUsed(Collections.singleton(repository));
                result.add(repository);
            }
            return result;
        });
    }

    /**
     * Like createNodes, re-sorts the caller's list, removes nodes that already have a repository
     * and creates repositories for the rest, but returns nothing and places new repositories by
     * directory rather than by unique name.
     */
    public static void updateNodes(RepositoryGroups groups, List paths) {
        paths.sort((a, b) -> {
            FileNode aa = (FileNode)a;
            FileNode bb = (FileNode)b;
            return CompareUtils.compareLongs(aa.timestamp, bb.timestamp);
        });
        groups.runWriteLocked(() -> {
            HashMap<FileNode, Repository> nodeRepositories = new HashMap<>();
            Iterator iterator = paths.iterator();
            while (iterator.hasNext()) {
                FileNode node = (FileNode)iterator.next();
                Repository repository = groups.findRepository(node.file);
                if (repository == null) continue;
                nodeRepositories.put(node, repository);
                iterator.remove();
            }
            HashMap<Path, List<FileNode>> pathNodes = new HashMap<>();
            for (FileNode node : (List<FileNode>)paths) {
                List<FileNode> nodes;
                // Nodes are bucketed by the parent of their file, not by the directory field; a
                // root path has a null parent and lands under the null key.
                Path parent = node.file.getParent();
                nodes = pathNodes.get(parent);
                if (nodes == null) {
                    nodes = new ArrayList<FileNode>();
                    pathNodes.put(parent, nodes);
                }
                nodes.add(node);
            }
            // With several parent directories, groups mirror the directory tree.
            if (pathNodes.size() != 1) {
                // Nodes under the null key become ungrouped repositories before the directory
                // walk.
                List<FileNode> rootPath = pathNodes.remove(null);
                if (rootPath != null) {
                    FileNode.addFiles(rootPath, null, groups, nodeRepositories);
                }
                HashMap directoryGroups = new HashMap();
                // addDirectory removes each key it handles, including ancestors reached by
                // recursion, so this loop ends once every bucket has become a group.
                while (!pathNodes.isEmpty()) {
                    Path dirPath = pathNodes.keySet().iterator().next();
                    FileNode.addDirectory(dirPath, pathNodes, groups, directoryGroups, nodeRepositories);
                }
            } else {
                // With exactly one parent directory, repositories are added without a group and
                // named by file name.
                for (FileNode node : (List<FileNode>)paths) {
                    String name = PathNames.getName(node.file);
                    Repository r = groups.addRepository(name, node.file);
                    nodeRepositories.put(node, r);
                }
            }
            for (FileNode node : (List<FileNode>)paths) {
                Repository r = nodeRepositories.get(node);
                if (r == null) continue;
                groups.markRecentlyUsed(Collections.singleton(r));
            }
        });
    }

    /**
     * Returns the group for dirPath, resolving ancestors first. A directory with no nodes gets no
     * group and passes on its nearest grouped ancestor's group, so empty levels collapse; e.g.
     * with nodes only in /a/b and /a/b/c, /a/b becomes a top-level group named by its full path
     * and /a/b/c a child group named "c".
     */
    @Nullable
    private static RepositoryGroup addDirectory(Path dirPath, Map pathNodes, RepositoryGroups groups, Map directoryGroups, Map nodeRepositories) {
        Path parent = dirPath.getParent();
        RepositoryGroup parentGroup = null;
        if (parent != null) {
            parentGroup = (RepositoryGroup)directoryGroups.get(parent);
            if (parentGroup == null) {
                parentGroup = FileNode.addDirectory(parent, pathNodes, groups, directoryGroups, nodeRepositories);
            }
        }
        List<FileNode> newNodes = (List<FileNode>)pathNodes.remove(dirPath);
        if (newNodes == null) {
            return parentGroup;
        }
        String pathName = PathNames.getName(dirPath);
        // Top-level groups, and roots whose last segment is empty, are named by the formatted full
        // path.
        if (pathName.isEmpty() || parentGroup == null) {
            pathName = PathFormatter.format(dirPath);
        }
        RepositoryGroup result = groups.addGroup(pathName, parentGroup);
        // Recording the group before adding files lets child directories find it instead of
        // recursing.
        directoryGroups.put(dirPath, result);
        FileNode.addFiles(newNodes, result, groups, nodeRepositories);
        return result;
    }

    /**
     * Names each repository by the file's last segment, falls back to the full path string when
     * that is empty, and records it in the node-to-repository map.
     */
    private static void addFiles(List newNodes, @Nullable RepositoryGroup parent, RepositoryGroups groups, Map repositories) {
        for (FileNode newNode : (List<FileNode>)newNodes) {
            String name = PathNames.getName(newNode.file);
            if (name.isEmpty()) {
                name = newNode.file.toString();
            }
            Repository result = groups.addRepository(name, newNode.file, parent);
            repositories.put(newNode, result);
        }
    }

    /**
     * Linear scan that returns the first match only.
     */
    @Nullable
    private static FileNode findByParent(Path parent, List paths) {
        for (FileNode fileNode : (List<FileNode>)paths) {
            if (!Objects.equals(fileNode.directory, parent)) continue;
            return fileNode;
        }
        return null;
    }

    /**
     * Backslashes count as slashes so depth is measured the same for either separator; equal depth
     * falls back to display-name length, and equal lengths return 0.
     */
    private static int compareLocation(FileNode nodeA, FileNode nodeB) {
        String aName = nodeA.displayName.replace("\\", "/");
        String bName = nodeB.displayName.replace("\\", "/");
        int aSlash = TextUtils.countChar(aName, '/');
        int bSlash = TextUtils.countChar(bName, '/');
        if (aSlash != bSlash) {
            return CompareUtils.compareInts(aSlash, bSlash);
        }
        return CompareUtils.compareInts(nodeA.displayName.length(), nodeB.displayName.length());
    }
}
