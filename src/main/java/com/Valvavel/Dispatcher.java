/*
 * Subclasses JBullet's abstract broadphase Dispatcher with stub overrides. Each void method does
 * nothing and the rest return null, zero or false. The class therefore keeps no manifolds or
 * algorithms and reports that no object pair needs collision or response.
 */
package com.Valvavel;

import com.bulletphysics.collision.broadphase.CollisionAlgorithm;
import com.bulletphysics.collision.broadphase.DispatcherInfo;
import com.bulletphysics.collision.broadphase.OverlappingPairCache;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.util.ObjectArrayList;

public class Dispatcher extends com.bulletphysics.collision.broadphase.Dispatcher{

	@Override
	public void clearManifold(PersistentManifold arg0) {
		
	}

	@Override
	public void dispatchAllCollisionPairs(OverlappingPairCache arg0,
			DispatcherInfo arg1, com.bulletphysics.collision.broadphase.Dispatcher arg2) {
		
	}

	/**
	 * Gives null for every pair of objects, whatever manifold is passed.
	 */
	@Override
	public CollisionAlgorithm findAlgorithm(CollisionObject arg0,
			CollisionObject arg1, PersistentManifold arg2) {
		return null;
	}

	@Override
	public void freeCollisionAlgorithm(CollisionAlgorithm arg0) {
		
	}

	@Override
	public ObjectArrayList<PersistentManifold> getInternalManifoldPointer() {
		return null;
	}

	@Override
	public PersistentManifold getManifoldByIndexInternal(int arg0) {
		return null;
	}

	@Override
	public PersistentManifold getNewManifold(Object arg0, Object arg1) {
		return null;
	}

	/**
	 * Zero agrees with the manifold getters returning null, since getNewManifold never creates
	 * one.
	 */
	@Override
	public int getNumManifolds() {
		return 0;
	}

	/**
	 * Both needs checks return false for every pair, including an object paired with itself.
	 */
	@Override
	public boolean needsCollision(CollisionObject arg0, CollisionObject arg1) {
		return false;
	}

	@Override
	public boolean needsResponse(CollisionObject arg0, CollisionObject arg1) {
		return false;
	}

	@Override
	public void releaseManifold(PersistentManifold arg0) {
		
	}

}
