/*
 * Turns a compiled type tree into an in-memory graph of index nodes that implement the IApex
 * interfaces. load creates a ResourceFile, and add walks the top type and then, recursively, its
 * inner types, adding one Type per type with its methods, fields and properties. Every type
 * reference goes through id, which shares one TypeId per Apex name across a single load. A type
 * referred to many times therefore has one node, whose back-reference lists (children,
 * implementors, uses as return type and as parameter) gather each use. Each node carries its own
 * read-write lock.
 */
package apex.jorje.lsp.impl.db;

import apex.jorje.data.Location;
import apex.jorje.lsp.api.db.interfaces.IApexField;
import apex.jorje.lsp.api.db.interfaces.IApexMethod;
import apex.jorje.lsp.api.db.interfaces.IApexMethodParameter;
import apex.jorje.lsp.api.db.interfaces.IApexNode;
import apex.jorje.lsp.api.db.interfaces.IApexResourceFile;
import apex.jorje.lsp.api.db.interfaces.IApexType;
import apex.jorje.lsp.api.db.interfaces.IApexTypeId;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

/** The index's nodes kept in memory, made from a compiled unit: no database. */
public final class MemoryIndex {
  private MemoryIndex() {}

  /**
   * filename and fileBased are stored as given, and timeLastScanned is the wall-clock time of the
   * load. Each call starts a fresh id map, so no TypeId is shared between two loads.
   */
  public static IApexResourceFile load(String filename, boolean fileBased, Compilation node) {
    ResourceFile file = new ResourceFile();
    file.filename = filename;
    file.fileBased = fileBased;
    file.timeLastScanned = System.currentTimeMillis();
    // A null enclosing id marks the top type.
    add(file, node, null, new HashMap<>());
    return file;
  }

  /** The keywords of a group (no annotations), in declaration order. */
  public static List<String> keywords(ModifierGroup group) {
    // Entries that are not ModifierTypeInfo, such as annotations, are dropped, and the remaining
    // keywords keep the group's order.
    return group.all().stream().filter(t -> t instanceof ModifierTypeInfo)
        .map(TypeInfo::getApexName).collect(Collectors.toList());
  }

  /**
   * Adds the Type for node, then its members, then recurses into inner types with this type's
   * TypeId as their enclosing id. file.types therefore lists each outer type before its inner
   * ones, depth first.
   */
  private static void add(ResourceFile file, Compilation node, TypeId enclosing, Map<String, TypeId> ids) {
    TypeInfo info = node.getDefiningType();
    // The Type constructor registers itself on the TypeId, so the id and the Type point at each
    // other.
    Type type = new Type(file, id(info, ids));
    // Keywords are joined with single spaces, for example "public static".
    type.modifiers = String.join(" ", keywords(info.getModifiers()));
    type.unitType = info.getUnitType().name();
    type.sObject = info.getBasicType() == BasicType.SOBJECT;
    type.typeId.enclosingType = enclosing;
    if (info.parents().superType() != null) {
      // setParent also adds this id to the super type's children. For a super type not declared in
      // this file, that TypeId holds no Type.
      type.typeId.setParent(id(info.parents().superType(), ids));
    }
    for (TypeInfo i : info.parents().immediateInterfaces()) {
      // addInterface also lists this type among the interface's implementors.
      type.typeId.addInterface(file, id(i, ids));
    }
    file.types.add(type);
    // The AST Method is written out in full because this file's nested Method class shadows the
    // simple name.
    for (apex.jorje.semantic.ast.member.Method m : node.getMethods()) {
      MethodInfo mi = m.getMethodInfo();
      Method method = new Method();
      method.definingType = type;
      method.name = m.getName().getValue();
      method.location = m.getDeclarationLoc();
      method.constructor = mi.isConstructor();
      method.test = mi.getModifiers().isTest();
      method.modifiers = String.join(" ", keywords(mi.getModifiers()));
      // setReturnType also lists the method in that TypeId's return-type uses.
      method.setReturnType(id(mi.getReturnType(), ids));
      // Only parameter types are kept, in order; parameter names are not recorded.
      for (TypeInfo p : mi.getParameterTypes()) {
        Parameter parameter = new Parameter();
        parameter.type = id(p, ids);
        // This back-link is added here directly, whereas return types, parents and interfaces are
        // linked by their setters.
        parameter.type.usedAsParameter.add(parameter);
        method.parameters.add(parameter);
      }
      type.methods.add(method);
    }
    for (apex.jorje.semantic.ast.member.Field f : node.getFields()) {
      // Fields and properties share one list, told apart by memberType "field" or "property".
      type.fields.add(field(f.getName().getValue(), f.getFieldInfo(), "field", ids));
    }
    for (Property p : node.getProperties()) {
      type.fields.add(field(p.getName().getValue(), p.getFieldInfo(), "property", ids));
    }
    for (Compilation inner : node.getInnerTypes()) {
      add(file, inner, type.typeId, ids);
    }
  }

  private static Field field(String name, FieldInfo info, String memberType, Map<String, TypeId> ids) {
    Field field = new Field();
    field.name = name;
    field.modifiers = String.join(" ", keywords(info.getModifiers()));
    field.memberType = memberType;
    field.type = id(info.getType(), ids);
    return field;
  }

  /**
   * Keyed by Apex name: the first TypeInfo seen for a name builds the TypeId, and later ones with
   * that name reuse it.
   */
  private static TypeId id(TypeInfo info, Map<String, TypeId> ids) {
    return ids.computeIfAbsent(info.getApexName(), n -> new TypeId(info));
  }

  /**
   * Base of every index node: it holds a per-node ReentrantReadWriteLock and returns itself from
   * getNode.
   */
  abstract static class Node implements IApexNode {
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends AutoCloseable> T acquireReadLock() {
      // Returns an AutoCloseable whose close releases the read lock, so it fits
      // try-with-resources; the cast to T is unchecked.
      lock.readLock().lock();
      AutoCloseable release = this::releaseReadLock;
      return (T) release;
    }

    @Override
    public void acquireWriteLock() {
      // The lock is reentrant, so each acquire needs its own matching release.
      lock.writeLock().lock();
    }

    @Override
    public void releaseReadLock() {
      lock.readLock().unlock();
    }

    @Override
    public void releaseWriteLock() {
      lock.writeLock().unlock();
    }

    @Override
    public IApexNode getNode() {
      return this;
    }
  }

  static final class ResourceFile extends Node implements IApexResourceFile {
    final List<IApexType> types = new ArrayList<>();
    String filename;
    long timeLastScanned;
    boolean error;
    boolean fileBased;

    @Override public List<IApexType> getTypes() { return types; }
    @Override public String getFilename() { return filename; }
    @Override public void setFilename(String filename) { this.filename = filename; }
    @Override public long getTimeLastScanned() { return timeLastScanned; }
    @Override public void setTimeLastScanned(long time) { this.timeLastScanned = time; }
    @Override public void setError(boolean error) { this.error = error; }
    @Override public boolean isFileBased() { return fileBased; }
    @Override public void setFileBased(boolean fileBased) { this.fileBased = fileBased; }
    @Override public boolean hasError() { return error; }
    /**
     * delete only empties the type list; the filename, flags and scan time remain.
     */
    @Override public void delete() { types.clear(); }
  }

  static final class TypeId extends Node implements IApexTypeId {
    final String apexName;
    final String bytecodeName;
    String namespace;
    IApexTypeId parent;
    IApexTypeId enclosingType;
    /**
     * Set by Type.setTypeId; a TypeId made only as a reference keeps null here.
     */
    Type type;
    final List<IApexTypeId> interfaces = new ArrayList<>();
    final List<IApexTypeId> children = new ArrayList<>();
    final List<IApexTypeId> implementors = new ArrayList<>();
    final List<IApexMethod> usedAsReturnType = new ArrayList<>();
    final List<IApexMethodParameter> usedAsParameter = new ArrayList<>();

    TypeId(TypeInfo info) {
      this.apexName = info.getApexName();
      this.bytecodeName = info.getBytecodeName();
      // A null namespace becomes an empty string.
      this.namespace = info.getNamespace() == null ? "" : info.getNamespace().toString();
    }

    @Override public String getApexName() { return apexName; }
    @Override public String getBytecodeName() { return bytecodeName; }
    @Override public String getApexNamespace() { return namespace; }
    @Override public void setApexNamespace(String namespace) { this.namespace = namespace; }
    @Override public IApexTypeId getParent() { return parent; }
    @Override public List<IApexTypeId> getInterfaces() { return interfaces; }
    @Override public List<IApexTypeId> getChildren() { return children; }
    @Override public List<IApexTypeId> getImplementors() { return implementors; }
    @Override public IApexType getType() { return type; }
    @Override public IApexTypeId getEnclosingType() { return enclosingType; }
    @Override public void setEnclosingType(IApexTypeId enclosingType) { this.enclosingType = enclosingType; }
    @Override public List<IApexMethod> getUsedAsMethodReturnType() { return usedAsReturnType; }
    @Override public List<IApexMethodParameter> getUsedAsMethodParameter() { return usedAsParameter; }

    /**
     * Links both ways; calling it again adds this id to the parent's children once more.
     */
    @Override
    public void setParent(IApexTypeId parent) {
      this.parent = parent;
      parent.getChildren().add(this);
    }

    @Override
    public void addInterface(IApexResourceFile file, IApexTypeId interfaceId) {
      interfaces.add(interfaceId);
      interfaceId.getImplementors().add(this);
    }
  }

  static final class Type extends Node implements IApexType {
    final IApexResourceFile file;
    final List<IApexMethod> methods = new ArrayList<>();
    final List<IApexField> fields = new ArrayList<>();
    TypeId typeId;
    String modifiers;
    String unitType;
    boolean sObject;

    Type(IApexResourceFile file, TypeId typeId) {
      this.file = file;
      setTypeId(typeId);
    }

    @Override public IApexResourceFile getFile() { return file; }
    @Override public List<IApexMethod> getMethods() { return methods; }
    @Override public List<IApexField> getFields() { return fields; }
    @Override public String getModifiers() { return modifiers; }
    @Override public void setModifiers(String modifiers) { this.modifiers = modifiers; }
    @Override public String getUnitType() { return unitType; }
    @Override public void setUnitType(String unitType) { this.unitType = unitType; }
    @Override public IApexTypeId getTypeId() { return typeId; }
    @Override public boolean isSObject() { return sObject; }
    @Override public void setIsSObject(boolean isSObject) { this.sObject = isSObject; }

    /**
     * The cast requires this class's TypeId. The id's type then points back here, replacing any
     * Type it held before.
     */
    @Override
    public void setTypeId(IApexTypeId typeId) {
      this.typeId = (TypeId) typeId;
      this.typeId.type = this;
    }
  }

  static final class Method extends Node implements IApexMethod {
    IApexType definingType;
    Location location;
    final List<IApexMethodParameter> parameters = new ArrayList<>();
    String name;
    String modifiers;
    IApexTypeId returnType;
    boolean constructor;
    boolean test;

    @Override public String getMethodName() { return name; }
    @Override public void setMethodName(String methodName) { this.name = methodName; }
    /**
     * These setters only turn the flag on; nothing here turns it off.
     */
    @Override public void setIsConstructor() { this.constructor = true; }
    @Override public boolean isConstructor() { return constructor; }
    @Override public String getModifiers() { return modifiers; }
    @Override public void setModifiers(String modifiers) { this.modifiers = modifiers; }
    @Override public IApexTypeId getReturnType() { return returnType; }
    @Override public List<IApexMethodParameter> getParameters() { return parameters; }
    @Override public Location getLocation() { return location; }
    @Override public void setIsTest() { this.test = true; }
    @Override public IApexType getDefiningType() { return definingType; }

    /**
     * Links both ways, so the TypeId lists every method returning it.
     */
    @Override
    public void setReturnType(IApexTypeId returnType) {
      this.returnType = returnType;
      returnType.getUsedAsMethodReturnType().add(this);
    }
  }

  static final class Parameter extends Node implements IApexMethodParameter {
    TypeId type;

    @Override public IApexTypeId getType() { return type; }
  }

  static final class Field extends Node implements IApexField {
    String name;
    String modifiers;
    String memberType;
    IApexTypeId type;

    @Override public String getFieldName() { return name; }
    @Override public void setFieldName(String fieldName) { this.name = fieldName; }
    @Override public String getModifiers() { return modifiers; }
    @Override public void setModifiers(String modifiers) { this.modifiers = modifiers; }
    @Override public String getMemberType() { return memberType; }
    @Override public void setMemberType(String memberType) { this.memberType = memberType; }
    @Override public IApexTypeId getType() { return type; }
    @Override public void setType(IApexTypeId type) { this.type = type; }
  }
}
