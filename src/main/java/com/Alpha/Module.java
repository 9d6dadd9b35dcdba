/*
 * Opens an LWJGL window and runs a small physics demo with eight articles, seven box models and
 * one grass model, one of which the camera follows. Each pass of loop clears the screen and then
 * calls three methods in turn. moveCamera sweeps each article for collisions axis by axis, moves
 * it, and sets the view transform. render draws every article's interleaved vertex buffer and
 * swaps the display. logInput reads keys and mouse to set velocities for the next frame. Collision
 * responses go to the article's Physics object, which writes back into dMove and the public
 * falling flag, while articles, mp and cameraArticleId are shared by all these methods.
 */
package com.Alpha;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;

import java.awt.Point;
import java.util.Random;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.util.glu.GLU;

public class Module
{
	/**
	 * Filled in the constructor before loop starts; the last index holds the grass model, which
	 * the length - 1 loops in logInput leave out of gravity, friction and the explode burst.
	 */
	private Article[] articles;		//объекты для используемой модели
	
	/**
	 * Indexes 0 to 10 hold W, A, S, D, SPACE, TAB, LSHIFT, LCONTROL, LMENU, Q and E, re-read every
	 * frame by logInput.
	 */
	private boolean[] keys = new boolean[11];		//массив отслеживаемых кнопок
	
	/**
	 * Added each frame to one velocity component of the followed article while that component's
	 * magnitude is under maxWalkingSpeed.
	 */
	public float walkingAcceleration 				//ускорение нажатия на кнопку движения
	= 0.06f;
		private final float defaultWalkingAcceleration = 0.06f;
	/**
	 * Subtracted each frame toward zero from x and z of every article but the last, and from y of
	 * the followed article only.
	 */
	public float frictionAcceleration 				//сила трения
	= 0.03f;
		private final float defaultFrictionAcceleration = 0.03f;
	/**
	 * Limit checked before each walking step, so a component can pass it by at most one 0.06 step.
	 */
	public float maxWalkingSpeed 					//максимальная скорость ходьбы
	= 0.3f;
		private final float defaultMaxWalkingSpeed = 0.6f;
	/**
	 * Added to dMove.y of every article but the last while dMove.y is above -0.9.
	 */
	public float gravityAcceleration 				//сила гравитации
	= -0.05f;
		private final float defaultGravityAcceleration = -0.05f;
		
	/**
	 * Set true by a jump and cleared by Physics.collideY on landing on a box or grass; a jump is
	 * only allowed while it is false.
	 */
	public boolean falling = false;
	
	/* ID отслеживаемого при помощи камеры объекта */
	private short cameraArticleId;

	
	public static void main(String [] args) 
	{
		new Module();
	}
	
	/**
	 * Builds the window and GL state, creates the articles, then blocks in loop until the window
	 * is closed.
	 */
	public Module() 
	{
		/* Создание окна */
		try {
			// On LWJGLException the trace is printed and the process exits, so nothing below runs
			// without a display.
			Display.setDisplayMode(new DisplayMode(1000, 500));
			Display.setVSyncEnabled(true);
			Display.setResizable(false);
			Display.setTitle("Roget Moon");
			Display.create();
		} catch (LWJGLException e) {
			e.printStackTrace();
			Display.destroy();
			System.exit(0);
		}
		
		/* Инициализация OpenGL */
		glPushAttrib(GL_TRANSFORM_BIT);		
		glMatrixMode(GL_PROJECTION);
		glLoadIdentity();
		// Integer division of 1000 by 500 gives an aspect ratio of 2; near plane 0.001, far plane
		// 150.
		GLU.gluPerspective(70f, Display.getWidth() / Display.getHeight(), 0.001f, 150f);
		// Popping GL_TRANSFORM_BIT restores the matrix mode saved before the projection setup;
		// switching to GL_MODELVIEW next makes glLoadIdentity in loop act on the modelview matrix.
		glPopAttrib();	
	
		glMatrixMode(GL_MODELVIEW);
		
		//включение буфера глубины, текстурирования и задание порядка обхода вершин лицевой стороны
		glEnable(GL_DEPTH_TEST);
		glEnable(GL_TEXTURE_2D);
		// Clockwise winding counts as the front face, which decides what is dropped when an
		// article turns culling on in render.
		glFrontFace(GL_CW);

		/* включение отбраковки фрагментов по значению альфа канала */
		glEnable(GL_ALPHA_TEST);
		/* включение режима смешивания */
		glEnable(GL_BLEND);
		/* построение функции смешивания */
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		/* наилучшее качество коррекции перспективы */
		glHint(GL_PERSPECTIVE_CORRECTION_HINT, GL_NICEST);
		
		/* Массив объектов. На последний объект не действуют гравитация и трение. */
		articles = new Article[8];
		
		/* Объекты для столкновения */
		articles[0] = new Article("res/Alpha/models/box.dmf", new Vector3f(-2, 10, 0));
		// Boxes 1 to 6 sit one unit apart from y = -1 to y = 4; box 0 starts at (-2, 10, 0) above
		// them.
		articles[1] = new Article("res/Alpha/models/box.dmf", new Vector3f(0, -1, -0));
		articles[2] = new Article("res/Alpha/models/box.dmf", new Vector3f(0, 0, 0));
		articles[3] = new Article("res/Alpha/models/box.dmf", new Vector3f(0, 1, 0));
		articles[4] = new Article("res/Alpha/models/box.dmf", new Vector3f(0, 2, 0));
		articles[5] = new Article("res/Alpha/models/box.dmf", new Vector3f(0, 3, 0));
		articles[6] = new Article("res/Alpha/models/box.dmf", new Vector3f(0, 4, 0));
		// Kept at the last index on purpose, since the physics loops stop one short of the end.
		articles[7] = new Article("res/Alpha/models/grass.dmf", new Vector3f(0, -2.5f, 0));
		
		// A grabbed mouse reports relative motion through getDX and getDY, which logInput turns
		// into yaw.
		Mouse.setGrabbed(true);
		
		loop();
		
		// Reached only when a window close is requested; ESC calls System.exit inside logInput and
		// never returns here.
		for(int i = 0; i < articles.length; i++)
			glDeleteBuffers(articles[i].getBufferId());
		Display.destroy();
	}

	/**
	 * Главный цикл.
	 */
	private void loop()
	{
		while(!Display.isCloseRequested()) 
		{
			glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

			glLoadIdentity();
			// moveCamera integrates positions and sets the view transform before render draws;
			// logInput runs last, so input changes velocities used in the next frame.
			moveCamera();
			render();
			logInput();
		}
	}
	
	/**
	 * Рендеринг для каждого объекта в массиве.
	 */
	private void render()
	{
		// Each article is drawn inside its own push/pop, so any matrix change made by move() stays
		// with that article.
		for(int i = 0; i < articles.length; i++)
		{
			glPushMatrix();	
			
				// Culling is switched per article because it is global GL state left over from the
				// previous article.
				if(articles[i].getCullFaces())
					glEnable(GL_CULL_FACE);
				else
					glDisable(GL_CULL_FACE);
			
				articles[i].move();
			
				/* Наложение текстуры */
				if(articles[i].getTexture() != null)
					articles[i].getTexture().bind();

				/* Вершины */
				glBindBuffer(GL_ARRAY_BUFFER, articles[i].getBufferId());
				// A stride of 32 bytes is 8 floats per vertex: position at offset 0, normal at
				// byte 12, texture coordinates at byte 24.
				glVertexPointer(3, GL_FLOAT, 32, 0);
				glNormalPointer(GL_FLOAT, 32, 12);
				glTexCoordPointer(2, GL_FLOAT, 32, 24);
				glEnableClientState(GL_VERTEX_ARRAY);
				glEnableClientState(GL_NORMAL_ARRAY);
				glEnableClientState(GL_TEXTURE_COORD_ARRAY);
				
				// Each plane is one triangle, so 12 planes draw 36 vertices.
				glDrawArrays(GL_TRIANGLES, 0, articles[i].getNumOfPlanes() * 3);
				
				glDisableClientState(GL_TEXTURE_COORD_ARRAY);
				glDisableClientState(GL_NORMAL_ARRAY);
				glDisableClientState(GL_VERTEX_ARRAY);
				
			glPopMatrix();
			
		}
			
		// Swaps once after all articles are drawn and caps the loop at 90 frames per second.
		Display.update();
		Display.sync(90);
	}
	
	/* тестовая переменная для "взрыва" объектов */
	boolean explode = false;
	
	/**
	 * Обработка нажатия на кнопки.
	 */
	private void logInput()
	{
		keys[0] = Keyboard.isKeyDown(Keyboard.KEY_W);
		keys[1] = Keyboard.isKeyDown(Keyboard.KEY_A);
		keys[2] = Keyboard.isKeyDown(Keyboard.KEY_S);
		keys[3] = Keyboard.isKeyDown(Keyboard.KEY_D);
		keys[4] = Keyboard.isKeyDown(Keyboard.KEY_SPACE);
		keys[5] = Keyboard.isKeyDown(Keyboard.KEY_TAB);
		keys[6] = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);
		keys[7] = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL);
		keys[8] = Keyboard.isKeyDown(Keyboard.KEY_LMENU);
		keys[9] = Keyboard.isKeyDown(Keyboard.KEY_Q);
		keys[10] = Keyboard.isKeyDown(Keyboard.KEY_E);

		//выход из программы по нажатию клавиши ESC
		if(Keyboard.isKeyDown(Keyboard.KEY_ESCAPE))
		{
			// Exits at once without the buffer cleanup that follows loop in the constructor.
			Display.destroy();
			System.exit(0);
		}		
		

		// Movement uses fixed world axes, not the view yaw: W lowers z, S raises it, A raises x, D
		// lowers it.
		if(keys[0] && Math.abs(articles[cameraArticleId].dMove.z) < maxWalkingSpeed) articles[cameraArticleId].dMove.z -= walkingAcceleration;	//вперёд
		if(keys[2] && Math.abs(articles[cameraArticleId].dMove.z) < maxWalkingSpeed) articles[cameraArticleId].dMove.z += walkingAcceleration;	//назад
		if(keys[1] && Math.abs(articles[cameraArticleId].dMove.x) < maxWalkingSpeed) articles[cameraArticleId].dMove.x += walkingAcceleration;	//влево
		if(keys[3] && Math.abs(articles[cameraArticleId].dMove.x) < maxWalkingSpeed) articles[cameraArticleId].dMove.x -= walkingAcceleration;	//вправо
		if(keys[4] && Math.abs(articles[cameraArticleId].dMove.y) < maxWalkingSpeed) articles[cameraArticleId].dMove.y += walkingAcceleration;	//вверх
		if(keys[6] && Math.abs(articles[cameraArticleId].dMove.y) < maxWalkingSpeed) articles[cameraArticleId].dMove.y -= walkingAcceleration;	//вниз
	
		// Vertical friction here applies only to the followed article; the loop below adds gravity
		// to all but the last.
		if(articles[cameraArticleId].dMove.y > 0.0001) articles[cameraArticleId].dMove.y -= frictionAcceleration;
		else if(articles[cameraArticleId].dMove.y < -0.0001) articles[cameraArticleId].dMove.y += frictionAcceleration;

		//функция разлёта объектов в разные стороны (тестовая)
		if(keys[7] && !explode)		{
			// The flag latches, so holding left control gives one burst; releasing the key re-arms
			// it.
			explode = true;
			Random r = new Random();
			for(int i = 0; i < articles.length - 1; i++)	{
				// nextFloat is in [0, 1), so % 2 leaves it unchanged; nextInt() % 2 is 0 for even
				// values, giving +1, and -1 or 1 otherwise, giving -1. This yields x and z in (-1,
				// 1) and y in [0, 1).
				articles[i].dMove.x = (r.nextFloat() % 2) * ((r.nextInt() % 2 == 0) ? 1 : -1);
				articles[i].dMove.y = Math.abs(r.nextFloat() % 3);
				articles[i].dMove.z = (r.nextFloat() % 2) * ((r.nextInt() % 2 == 0) ? 1 : -1);
			}
		} else if(explode && !keys[7])
			explode = false;
			
		//изменение углов обзора
		mp.x += Mouse.getDX() / 8;
		// getDX is an int divided by 8, so 20 pixels turn 2 degrees and any motion under 8 pixels
		// adds nothing.
		mp.y -= Mouse.getDY() / 8;
		
		//ограничение углов поворота изображения
		if(mp.y >= 85) mp.y = 85;
		// Pitch is clamped to [-70, 85]; yaw is wrapped so 365 becomes 5 and -365 becomes -5.
		if(mp.y <= -70) mp.y = -70;		
		if(mp.x >= 360) mp.x -= 360;
		if(mp.x <= -360) mp.x += 360;
		
		//совершение прыжка
		if(keys[4] && !falling) {
			// Overwrites the upward step added by SPACE above with a fixed 0.4 launch.
			articles[cameraArticleId].dMove.y = 0.4f;
			falling = true;
		}

		//обработка всех объектов, кроме последнего
		for (int i = 0; i < articles.length - 1; i++) {
			
			//гравитация по оси y
			if (articles[i].dMove.y > -0.9f) articles[i].dMove.y += gravityAcceleration;
	
			//обрезание нулевых значений
			if(Math.abs(articles[i].dMove.x) < 0.01) articles[i].dMove.x = 0;
			// Gravity above stops once dMove.y reaches -0.9, so fall speed settles near -0.9 to
			// -0.95; any component under 0.01 is snapped to 0 here.
			if(Math.abs(articles[i].dMove.y) < 0.01) articles[i].dMove.y = 0;
			if(Math.abs(articles[i].dMove.z) < 0.01) articles[i].dMove.z = 0;
			
			//замедление объекта
			if (articles[i].dMove.z > 0.0001) articles[i].dMove.z -= frictionAcceleration;
			else if (articles[i].dMove.z < -0.0001) articles[i].dMove.z += frictionAcceleration;
			
			// At 0.03 per frame, a speed of 0.3 decays to zero in about 10 frames.
			if (articles[i].dMove.x > 0.0001) articles[i].dMove.x -= frictionAcceleration;
			else if (articles[i].dMove.x < -0.0001) articles[i].dMove.x += frictionAcceleration;
		}
		
		// The followed article's yaw tracks mouse yaw every frame.
		articles[cameraArticleId].setAngle(new Vector3f(0, mp.x, 0));
		
		//отслеживание номера элемента, который фокусируется камерой
		if(keys[5])
		{
			// Only ids 0 to 5 are reachable, so box 6 and the grass are never followed; holding
			// TAB advances once per frame.
			if(cameraArticleId == 5)
				cameraArticleId = 0;
			else
				cameraArticleId++;
		
			// Resyncs mouse yaw to the new article's yaw so the view starts from its current
			// heading.
			mp.x = (int) articles[cameraArticleId].getAngle().y;
		}
	}
	
	/**
	 * x is the yaw in degrees used by moveCamera; y is the pitch kept in [-70, 85].
	 */
	Point mp = new Point();	//точка отслеживает изменения мыши
	
	/**
	 * Перемещение в пространстве наблюдения либо же самих фигур в пространстве.
	 */
	public void moveCamera()
	{
		// Each axis is swept before it is applied, so Physics can cut dMove on that axis before
		// the article moves.
		for(int i = 0; i < articles.length; i++)
		{
			/* Движение по оси Х */
			collideX(articles[i], i);
			// Position and every bounding box offset move by the same delta, keeping the boxes
			// aligned with the model.
			articles[i].position.x += articles[i].dMove.x;
			for(byte k = 0; k < articles[i].getBoxes().length; k++)
				articles[i].getBoxes()[k].setOffset(articles[i].getBoxes()[k].getOffset().add(new Vector3f(articles[i].dMove.x, 0, 0)));
			
			
			/* Движение по оси Y */		
			collideY(articles[i], i);
			// Y runs after X, so the vertical sweep sees the article at its updated x.
			articles[i].position.y += articles[i].dMove.y;
			for(byte k = 0; k < articles[i].getBoxes().length; k++)
				articles[i].getBoxes()[k].setOffset(articles[i].getBoxes()[k].getOffset().add(new Vector3f(0, articles[i].dMove.y, 0)));
			
			/* Движение по оси Z */
			collideZ(articles[i], i);
			// Z runs last, after both x and y are applied.
			articles[i].position.z += articles[i].dMove.z;
			for(byte k = 0; k < articles[i].getBoxes().length; k++)
				articles[i].getBoxes()[k].setOffset(articles[i].getBoxes()[k].getOffset().add(new Vector3f(0, 0, articles[i].dMove.z)));			
		}			
		
		// Fixed 30 degree downward tilt, then yaw of 270 - mp.x.
		glRotatef(30, 1, 0, 0);
		// With mp.x = 0 the translate places the eye at the followed article plus (4, 2, 0); as
		// mp.x changes the eye orbits at radius 4 in the xz plane.
		glRotatef(270 - mp.x, 0.0f, 1.0f, 0.0f);

		/* перенос начала координат в центр отслеживаемого объекта */
		glTranslatef(
				-articles[cameraArticleId].getPosition().x - (float) (4 * Math.cos(Math.toRadians(mp.x))),
				-articles[cameraArticleId].getPosition().y - 2,
				-articles[cameraArticleId].getPosition().z + (float) (4 * Math.sin(Math.toRadians(mp.x))));				
	}

	/**
	 * Столкновение по оси Х.
	 */
	private void collideX(Article article, int index)
	{
		// Sweeps the planned x move in 0.01 steps and stops at the first step where any box
		// overlaps a box of another article within distance 20.
		if(article.dMove.x < 0)
		{
			// For dMove.x = -0.035 the steps are -0.01, -0.02 and -0.03; a move smaller than 0.01
			// is never checked.
			for(float i = -0.01f; i >= article.dMove.x; i -= 0.01)
				for(short k = 0; k < articles.length; k++)
					if(articles[k].getDistance(article.position) < 20 && k != index)
						for(short j = 0; j < articles[k].getBoxes().length; j++)
							for(short r = 0; r < article.getBoxes().length; r++)
								if(article.next(new Vector3f(i, 0, 0), r).intersects2(articles[k].getBoxes()[j]))
								{
									// The step that first overlaps is passed to Physics, and the
									// return stops the sweep, giving one response per axis per
									// frame.
									article.getPhysics().collideX(this, i, article, articles[k]);
									return;
								}
		}else if(article.dMove.x > 0)
		{
			for(float i = 0.01f; i <= article.dMove.x; i += 0.01)
				for(short k = 0; k < articles.length; k++)
					if(articles[k].getDistance(article.position) < 20 && k != index)
						for(short j = 0; j < articles[k].getBoxes().length; j++)
							for(short r = 0; r < article.getBoxes().length; r++)
								if(article.next(new Vector3f(i, 0, 0), r).intersects2(articles[k].getBoxes()[j]))
								{
									article.getPhysics().collideX(this, i, article, articles[k]);	
									return;
								}
		}
	}
	
	/**
	 * Столкновение по оси Y.
	 */
	private void collideY(Article article, int index)
	{
		// Same sweep as collideX on y, but it checks articles within distance 50.
		if(article.dMove.y < 0)
		{
			for(float i = -0.01f; i >= article.dMove.y; i -= 0.01)
				for(short k = 0; k < articles.length; k++)
					if(articles[k].getDistance(article.position) < 50 && k != index)
						for(short j = 0; j < articles[k].getBoxes().length; j++)
							for(short r = 0; r < article.getBoxes().length; r++)
								if(article.next(new Vector3f(0, i, 0), r).intersects2(articles[k].getBoxes()[j]))
								{
									// Physics.collideY can also clear falling here, re-enabling
									// jumps.
									article.getPhysics().collideY(this, i, article, articles[k]);
									return;
								}			
		}else if(article.dMove.y > 0)
		{
			for(float i = 0.01f; i <= article.dMove.y; i += 0.01)
				for(short k = 0; k < articles.length; k++)
					if(articles[k].getDistance(article.position) < 50 && k != index)
						for(short j = 0; j < articles[k].getBoxes().length; j++)
							for(short r = 0; r < article.getBoxes().length; r++)
								if(article.next(new Vector3f(0, i, 0), r).intersects2(articles[k].getBoxes()[j]))
								{
									article.getPhysics().collideY(this, i, article, articles[k]);
									return;
								}
		}
	}
	
	/**
	 * Столкновение по оси Z.
	 */
	private void collideZ(Article article, int index)
	{
		// Same sweep as collideX on z, with the distance limit of 20.
		if(article.dMove.z < 0)
		{
			for(float i = -0.01f; i >= article.dMove.z; i -= 0.01)
				for(short k = 0; k < articles.length; k++)
					if(articles[k].getDistance(article.position) < 20 && k != index)
						for(short j = 0; j < articles[k].getBoxes().length; j++)
							for(short r = 0; r < article.getBoxes().length; r++)
								if(article.next(new Vector3f(0, 0, i), r).intersects2(articles[k].getBoxes()[j]))
								{
									article.getPhysics().collideZ(this, i, article, articles[k]);
									return;
								}
		}else if(article.dMove.z > 0)
		{
			for(float i = 0.01f; i <= article.dMove.z; i += 0.01)
				for(short k = 0; k < articles.length; k++)
					if(articles[k].getDistance(article.position) < 20 && k != index)
						for(short j = 0; j < articles[k].getBoxes().length; j++)
							for(short r = 0; r < article.getBoxes().length; r++)
								if(article.next(new Vector3f(0, 0, i), r).intersects2(articles[k].getBoxes()[j]))
								{
									article.getPhysics().collideZ(this, i, article, articles[k]);
									return;
								}
		}
	}
	
	/**
	 * Столкновение по всем трём осям.
	 */
	public void collide(Article article, int index)
	{
		// Stays 0 if nothing is hit, so articles[0] is then passed to Physics.
		int bufI = 0;
		// This is the same Vector3f object as article.dMove, not a copy.
		Vector3f bufVec = article.dMove;

		// Only positive dMove.z starts a sweep; each step moves equally on all three axes, and the
		// last article hit is kept.
		if(article.dMove.z > 0)
		{
			for(float i = 0.01f; i <= article.dMove.z; i += 0.01)
				for(int k = 0; k < articles.length; k++)
					if(articles[k].getDistance(article.position) < 20 && k != index)
						for(short j = 0; j < articles[k].getBoxes().length; j++)
							for(short r = 0; r < article.getBoxes().length; r++)
								if(article.next(new Vector3f(i, i, i), r).intersects2(articles[k].getBoxes()[j]))
									bufI = k;
		}
			
		article.getPhysics().collide(this, bufVec, article, articles[bufI]);
	}
}
