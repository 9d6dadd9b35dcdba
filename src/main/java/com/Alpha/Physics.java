/*
 * Responds to a hit found by Module's axis sweep: coef is the overlapping step, object the mover
 * and collison the article hit, chosen by its toString. On x and z a box gains the mover's
 * velocity scaled by their mass ratio. Landing on y clears app.falling and, on a box, copies its
 * horizontal velocity.
 */
package com.Alpha;

public class Physics
{
	public void collideX(Module app, float coef, Article object, Article collison)
	{
		if(collison.toString().equals("box"))
		{
			if(object.dMove.x > 0)
			{
				// With equal masses and dMove.x 0.3 the box gains 0.3; the byte cast truncates
				// toward zero, so coef 0.05 gives 0.
				collison.dMove.x += (object.getMass() * object.dMove.x / collison.getMass());
				object.dMove.x = (byte) (coef - 0.01);
			}else if(object.dMove.x < 0)
			{
				collison.dMove.x += (object.getMass() * object.dMove.x / collison.getMass());
				object.dMove.x = (byte) (coef + 0.01);
			}
		}
	}
	
	public void collideY(Module app, float coef, Article object, Article collison)
	{		
		if(collison.toString().equals("box"))
		{
			if(object.dMove.y > 0)
			{				
				object.dMove.y = (byte) (coef - 1);				
			}else if(object.dMove.y < 0)
			{
				object.dMove.y = (byte) (coef + 1);				
				object.dMove.x = collison.dMove.x;
				object.dMove.z = collison.dMove.z;			
				app.falling = false;
			}
		}else if(collison.toString().equals("grass"))
		{
			if(object.dMove.y < 0)
			{
				object.dMove.y = (byte) (coef + 1);				
				app.falling = false;
			}
		}

	}
	
	public void collideZ(Module app, float coef, Article object, Article collison)
	{
		if(collison.toString().equals("box"))
		{
			if(object.dMove.z > 0)
			{
				collison.dMove.z += (object.getMass() * object.dMove.z / collison.getMass());
				object.dMove.z = (byte) (coef - 0.01);
			}else if(object.dMove.z < 0)
			{
				collison.dMove.z += (object.getMass() * object.dMove.z / collison.getMass());
				object.dMove.z = (byte) (coef + 0.01);
			}			
		}
	}

	public void collide(Module app, Vector3f coef, Article object, Article collison)
	{
		
	}

}
