/*
 * Runs a small 3D model editor: an LWJGL window on the top half of the screen draws the model's
 * planes, and an undecorated, always-on-top Swing frame on the bottom half holds one tab of text
 * fields per plane. The constructor sets up the viewer, then the editor, and then blocks in the
 * render loop. Each pass through the loop sets the camera in move, draws in render and reads keys
 * and mouse in logInput, which can also edit the selected plane. Swing buttons and tab changes
 * work on the same Model and selectedPlane from the event thread. render, logInput and
 * actionPerformed share one lock. saveModel writes the planes as edited, and exportModel splits
 * each quad into two triangles.
 */
package com.RenvaVia;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.util.glu.GLU.gluPerspective;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;
import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.opengl.TextureLoader;

/**
 * The panel is the ActionListener for every button that loadPlane creates and a KeyListener on the
 * frame; the checkbox and the tab pane use their own inner handlers.
 */
public class ModelMaker extends JPanel implements ActionListener, KeyListener {
	
	private static final long serialVersionUID = -5776076599169152532L;
	
	/**
	 * Camera angles in whole degrees, with pitch in y and yaw in x; logInput keeps y within -70 to
	 * 85 and wraps x back inside -360 to 360.
	 */
	private Point mp = new Point(0, 0);
	/**
	 * logInput refills indices 0 to 17 every frame from LWJGL key and button state, with index 13
	 * holding the middle mouse button.
	 */
	private boolean keys[] = new boolean[21];
	/**
	 * World translation applied last in move; the starting z of -1 pushes the model one unit away,
	 * so a model built around the origin is in front of the camera.
	 */
	private Vector3f origin = new Vector3f(0, 0, -1);
	/**
	 * speed is recomputed on every navigating frame from speedRef, which is also the base step for
	 * texture edits (half of it, 0.05, per frame).
	 */
	private float speed = 0.0f, speedRef = 0.1f;
	private Model model;
	/**
	 * Index into both model.planes and tabbedPane; the tab handlers keep it equal to the selected
	 * tab.
	 */
	private short selectedPlane = 0;
	/**
	 * Screen size, split so the GL viewer takes the top half and the Swing editor the bottom half.
	 */
	private final Dimension DIM;
	/**
	 * navigate is true only while the mouse is grabbed for camera control; wireFrame and
	 * solidFrame switch the two passes in render and both start true.
	 */
	private boolean navigate = false, wireFrame = true, solidFrame = true;
	
	//for swing
	private JFrame frame;
	/**
	 * One tab per plane, titled with the plane's 1-based position.
	 */
	protected JTabbedPane tabbedPane;
	/**
	 * Three fields per point, at k*3 + axis, replaced by every loadPlane call; syncPlanes reads
	 * them as if they belong to selectedPlane, so the last plane loaded must be the selected one.
	 */
	private JTextField[] vertexTextFields;
	/**
	 * The x, y and z of the plane's normal, shown only; syncPlanes recalculates the normal rather
	 * than reading these.
	 */
	private JTextField[] normalTextField;
	/**
	 * Two fields per point, at k*2 for u and k*2 + 1 for v.
	 */
	private JTextField[] textureCoordTextFields;
	/**
	 * Holds the panel from the most recent loadPlane call.
	 */
	private JPanel planeEditorPanel;
	
	//for loading
	private final String textureFilePath = "res/RenvaVia/images/lightPole.png";
	/**
	 * The model is loaded from and saved to the same edit file, while export writes to a separate
	 * path.
	 */
	private final String modelLoadFilePath = "res/RenvaVia/models/edit/lightPole.dmf";
	private final String modelSaveFilePath = "res/RenvaVia/models/edit/lightPole.dmf";
	private final String exportFilePath = "res/RenvaVia/models/lightPole.dmf";
	
	private byte editingId = 0; //0 - vertex coords, 1 - texture translation, 2 - texture scaling
	private byte axisId = 0; //0 - x, 1 - y, 2 - z
	/**
	 * Volatile because the Swing key handlers on the event thread clear it while the render loop
	 * thread reads it.
	 */
	private volatile boolean loopGo = true;
	/**
	 * Zoom used only at draw time: each vertex is multiplied by it, and the stored model
	 * coordinates never change.
	 */
	private Vector3f scaleView = new Vector3f(1, 1, 1);
	
	/**
	 * Bound before the normal arrow and wireframe lines; GL_TEXTURE_2D stays enabled, so these
	 * lines are drawn with this texture rather than the model's.
	 */
	private Texture normalTexture;
	
	public static void main(String args[]) {
		new ModelMaker();
	}
	
	/**
	 * Order matters: setupEditor reads the model that setupViewer creates, and textures can only
	 * load once the GL context exists. loop returns only when loopGo turns false, after which the
	 * display is destroyed and the process exits.
	 */
	public ModelMaker() {
		DIM = Toolkit.getDefaultToolkit().getScreenSize();
		setupViewer();
		setupEditor();
		loop();
		Display.destroy();
		System.exit(0);
	}
	
	/**
	 * Creates the GL context on the calling thread; every later GL call, including those in loop,
	 * has to run on this same thread.
	 */
	private void setupViewer() {
		try {
			// Full screen width and half its height, so for a 1920 by 1080 screen the viewer is
			// 1920 by 540.
			Display.setDisplayMode(new DisplayMode(DIM.width, DIM.height / 2));
			Display.setLocation(0, 0);
			Display.setVSyncEnabled(true);
			Display.setResizable(false);
			Display.setTitle("Super Model Maker");
			Display.create();
		} catch (Exception e) {
			e.printStackTrace();
			Display.destroy();
		}
		//set up perspective
		glPushAttrib(GL_TRANSFORM_BIT);
		glMatrixMode(GL_PROJECTION);
		glLoadIdentity();
		// 70 degree vertical field of view, aspect from the window (1920/540, about 3.56, in the
		// example above), near plane 0.001 and far plane 80.
		gluPerspective(70, (float) Display.getWidth() / Display.getHeight(), 0.001f, 80);
		glPopAttrib();
		glMatrixMode(GL_MODELVIEW);
		//misc GL
		glEnable(GL_DEPTH_TEST);
		glEnable(GL_TEXTURE_2D);
		glEnable(GL_ALPHA_TEST);
		glEnable(GL_BLEND);
		// Standard alpha blending, so transparent parts of a PNG texture show what is behind them.
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		glHint(GL_PERSPECTIVE_CORRECTION_HINT, GL_NICEST);
		//load model
		if (!modelLoadFilePath.equals(""))
			model = new Model(modelLoadFilePath);
		else
			model = new Model();
		//load texture
		if (!textureFilePath.equals(""))
			model.texture = model.getTexture(textureFilePath);
		// Replaces whatever name the loaded file held, so every later save or export writes this
		// name.
		model.name = "nothing";
		//load Normal texture
		normalTexture = getTexture("res/RenvaVia/images/normalTexture.png");
		//set front face
		glFrontFace(GL_CW);
	}
	
	private void setupEditor() {
		//setup the JFrame
		frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With a 1080 pixel screen the frame starts at y 570 and is 510 tall, ending at the bottom
		// edge and leaving a 30 pixel gap below the 540 pixel viewer.
		frame.setSize(DIM.width, DIM.height / 2 - 30); //divide by 2 to take up only the bottom half
		frame.setLocation(0, DIM.height / 2 + 30); //start below the viewer
		frame.setResizable(true);
		frame.setUndecorated(true);
		// Keeps the undecorated editor visible above the GL window.
		frame.setAlwaysOnTop(true);
		frame.setFocusable(true);
		setupSwing();
		// Both the panel and the frame get this listener, so Escape and P are caught from either.
		addKeyListener(this);
		frame.addKeyListener(this);
		frame.setVisible(true);
		requestFocus();
	}
	
	/**
	 * Builds one tab per plane with loadPlane, which leaves the field arrays pointing at the last
	 * plane built. The selected tab is therefore rebuilt at the end so the arrays match
	 * selectedPlane.
	 */
	private void setupSwing() {
		tabbedPane = new JTabbedPane();
		tabbedPane.addChangeListener(new TabHandler());
		//this part adds the tabs
		for (short i = 0; i < model.planes.size(); i++) {
			planeEditorPanel = loadPlane(i);
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setViewportView(planeEditorPanel);
			// The tooltip shows the plane's point count.
			tabbedPane.addTab(i + 1 + "", null, scrollPane, "Points: " + model.planes.get(i).points.length);
		}
		frame.add(tabbedPane);
		//manually load the selected plane
		selectedPlane = (short) tabbedPane.getSelectedIndex();
		planeEditorPanel = loadPlane(selectedPlane);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setViewportView(planeEditorPanel);
		tabbedPane.setComponentAt(selectedPlane, scrollPane);
		frame.revalidate();
	}
	
	/**
	 * Builds a six-column grid with six buttons in the first row, then the normal label, the three
	 * normal fields, Invert Normal and Cull Faces, then one row per point: label, x, y, z, u, v.
	 * As a side effect it replaces all three field arrays.
	 */
	private JPanel loadPlane(short i) {
		Plane plane = model.planes.get(i);
		// Zero rows lets GridLayout add as many rows as needed, with 14 pixel gaps.
		JPanel panel = new JPanel(new GridLayout(0, 6, 14, 14));
		vertexTextFields = new JTextField[plane.points.length * 3];
		normalTextField = new JTextField[3];
		textureCoordTextFields = new JTextField[plane.points.length * 2];
		for (int k = 0; k < plane.points.length; k++) {
			//vertex stuff
			vertexTextFields[k * 3] = new JTextField(plane.points[k].x + "");
			vertexTextFields[k * 3 + 1] = new JTextField(plane.points[k].y + "");
			vertexTextFields[k * 3 + 2] = new JTextField(plane.points[k].z + "");
			//texture coordinate stuff
			textureCoordTextFields[k * 2] = new JTextField(plane.textureCoords[k].x + "");
			textureCoordTextFields[k * 2 + 1] = new JTextField(plane.textureCoords[k].y + "");
		}
		normalTextField[0] = new JTextField(plane.normal.x + "");
		normalTextField[1] = new JTextField(plane.normal.y + "");
		normalTextField[2] = new JTextField(plane.normal.z + "");
		//buttons
		JButton reloadViewerButton = new JButton("Load");
		reloadViewerButton.addActionListener(this);
		panel.add(reloadViewerButton);
		JButton addTriangleButton = new JButton("Add Triangle");
		addTriangleButton.addActionListener(this);
		panel.add(addTriangleButton);
		JButton addQuadButton = new JButton("Add Quad");
		addQuadButton.addActionListener(this);
		panel.add(addQuadButton);
		JButton copyPlaneButton = new JButton("Copy Plane");
		copyPlaneButton.addActionListener(this);
		panel.add(copyPlaneButton);
		JButton deletePlaneButton = new JButton("Delete Plane");
		deletePlaneButton.addActionListener(this);
		panel.add(deletePlaneButton);
		JButton saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		panel.add(saveButton);
		//normal stuff
		panel.add(new JLabel("Normal: "));
		panel.add(normalTextField[0]);
		panel.add(normalTextField[1]);
		panel.add(normalTextField[2]);
		JButton invertNormalButton = new JButton("Invert Normal");
		invertNormalButton.addActionListener(this);
		panel.add(invertNormalButton);
		// Shows the model-wide cull flag rather than a per-plane one; CheckBoxHandler flips that
		// flag.
		JCheckBox cullFaceBox = new JCheckBox("Cull Faces", model.cull);
		cullFaceBox.addActionListener(new CheckBoxHandler());
		panel.add(cullFaceBox);
		for (int k = 0; k < plane.points.length; k++) {
			panel.add(new JLabel("Point " + k + ":"));
			panel.add(vertexTextFields[k * 3]);
			panel.add(vertexTextFields[k * 3 + 1]);
			panel.add(vertexTextFields[k * 3 + 2]);
			panel.add(textureCoordTextFields[k * 2]);
			panel.add(textureCoordTextFields[k * 2 + 1]);
		}
		return panel;
	}
	
	/**
	 * Runs on the constructor's thread. Each pass clears, resets the modelview matrix, applies the
	 * camera, draws and then reads input, so input changes appear in the next frame.
	 */
	private void loop() {
		while (loopGo) {
			//check for a close request
			if (Display.isCloseRequested()) 
				loopGo = false;
			//start rendering
			glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
			glLoadIdentity();
			move();
			//DRAW THE MODEL ///////////////////////////////////////////
			render();
			//handle input
			logInput();
		}
	}
	
	/**
	 * Draws the solid pass and then the wireframe, then presents the frame. Holding the lock keeps
	 * a button handler from changing the plane list mid-frame.
	 */
	private synchronized void render() {
		// Only planes with exactly 3 or 4 points are filled; others get only the wireframe.
		if (solidFrame) 
			for (int i = 0; i < model.planes.size(); i++) {
				//bind the model's texture
				if (model.texture != null)
					model.texture.bind();
				//culling
				if (model.cull) 
					glEnable(GL_CULL_FACE);
				else 
					glDisable(GL_CULL_FACE);
				//draw it
				Plane plane = model.planes.get(i);
				// Each vertex is sent with its texture coordinate and scaled by scaleView.
				if (plane.points.length == 3) {
					glBegin(GL_TRIANGLES);
					for (byte k = 0; k < plane.points.length; k++) {			
						//set up the texture
						glTexCoord2f(plane.textureCoords[k].x, plane.textureCoords[k].y);
						//now the vertex
						glVertex3f(plane.points[k].x * scaleView.x, plane.points[k].y * scaleView.y, plane.points[k].z * scaleView.z);
					}
					glEnd();
				} else if (plane.points.length == 4) {
					glBegin(GL_QUADS);
					for (byte k = 0; k < plane.points.length; k++) {			
						//set up the texture
						glTexCoord2f(plane.textureCoords[k].x, plane.textureCoords[k].y);
						//now the vertex
						glVertex3f(plane.points[k].x * scaleView.x, plane.points[k].y * scaleView.y, plane.points[k].z * scaleView.z);
					}
					glEnd();
				}
				//disable culling
				glDisable(GL_CULL_FACE);
				//draw the normal
				if (i == selectedPlane) {
					// For the selected plane, draws a line from the plane's average point to that
					// point plus the normal, then two crossed triangles at the tip as an
					// arrowhead.
					Vector3f average = plane.average();
					normalTexture.bind();
					glBegin(GL_LINES);
					glVertex3f((average.x + plane.normal.x) * scaleView.x, (average.y + plane.normal.y) * scaleView.y, (average.z + plane.normal.z) * scaleView.z);
					glVertex3f(average.x * scaleView.x, average.y * scaleView.y, average.z * scaleView.z);
					glEnd();
					glBegin(GL_TRIANGLES);
					// The head's offsets are along world axes whatever the normal's direction. For
					// average (0,0,0) and normal (0,0,1) the first triangle is (0,-0.05,0.9),
					// (0,0.05,0.9), (0,0,1.1), an upright fin, and the second is the same fin laid
					// flat.
					glVertex3f((average.x + plane.normal.x) * scaleView.x, (average.y + plane.normal.y - 0.05f) * scaleView.y, (average.z + plane.normal.z - 0.1f) * scaleView.z);
					glVertex3f((average.x + plane.normal.x) * scaleView.x, (average.y + plane.normal.y + 0.05f) * scaleView.y, (average.z + plane.normal.z - 0.1f) * scaleView.z);
					glVertex3f((average.x + plane.normal.x) * scaleView.x, (average.y + plane.normal.y) * scaleView.y, (average.z + plane.normal.z + 0.1f) * scaleView.z);
					glEnd();
					glBegin(GL_TRIANGLES);
					glVertex3f((average.x + plane.normal.x - 0.05f) * scaleView.x, (average.y + plane.normal.y) * scaleView.y, (average.z + plane.normal.z - 0.1f) * scaleView.z);
					glVertex3f((average.x + plane.normal.x + 0.05f) * scaleView.x, (average.y + plane.normal.y) * scaleView.y, (average.z + plane.normal.z - 0.1f) * scaleView.z);
					glVertex3f((average.x + plane.normal.x) * scaleView.x, (average.y + plane.normal.y) * scaleView.y, (average.z + plane.normal.z + 0.1f) * scaleView.z);
					glEnd();
				}
			}
		//now if we need to, draw the wireframe
		if (wireFrame) 
			for (int i = 0; i < model.planes.size(); i++) {
				Plane plane = model.planes.get(i);
				for (byte k = 0; k < plane.points.length; k++) {
					//draw the vertices and edges at the same time
					normalTexture.bind();
					glBegin(GL_LINES);
						glVertex3f(plane.points[k].x * scaleView.x, plane.points[k].y * scaleView.y, plane.points[k].z * scaleView.z);
						if (k == plane.points.length - 1) 
							glVertex3f(plane.points[0].x * scaleView.x, plane.points[0].y * scaleView.y, plane.points[0].z * scaleView.z);
						else 
							glVertex3f(plane.points[k + 1].x * scaleView.x, plane.points[k + 1].y * scaleView.y, plane.points[k + 1].z * scaleView.z);
					glEnd();
				}
			}
		// Display.update swaps buffers and processes input events, and sync(90) caps the loop at
		// 90 frames a second.
		Display.update();
		Display.sync(90);
	}
	
	/**
	 * Reads input once per frame. It manages the mouse grab, picks the edit axis and mode, applies
	 * arrow-key and drag edits to the selected plane, zooms with the wheel and moves the camera.
	 * Because P is checked by polling, the model is exported on every frame that P is held.
	 */
	private synchronized void logInput() {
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
		keys[11] = Keyboard.isKeyDown(Keyboard.KEY_COLON);
		keys[12] = Keyboard.isKeyDown(Keyboard.KEY_T);
		keys[13] = Mouse.isButtonDown(2); //middle mouse
		keys[14] = Keyboard.isKeyDown(Keyboard.KEY_UP);
		keys[15] = Keyboard.isKeyDown(Keyboard.KEY_DOWN);
		keys[16] = Keyboard.isKeyDown(Keyboard.KEY_LEFT);
		keys[17] = Keyboard.isKeyDown(Keyboard.KEY_RIGHT);
		// Mouse deltas since the previous call are read once here and shared by the drag edits and
		// camera rotation.
		Vector2f mouseD = new Vector2f(Mouse.getDX(), Mouse.getDY());
		// The mouse is grabbed while the middle button or Q is held; grab and release are done
		// only on a change of state.
		if (keys[13] || keys[9]) {
			if (!navigate) {
				Mouse.setGrabbed(true);
				navigate = true;
			}
		} else if (navigate) {
			Mouse.setGrabbed(false);
			navigate = false;
		}
		//SPECIAL KEYS
		if (Keyboard.isKeyDown(Keyboard.KEY_P)) 
			exportModel();
		// X takes precedence over Y, and Y over Z, when more than one is held.
		if (Keyboard.isKeyDown(Keyboard.KEY_X))
			axisId = 0;
		else if (Keyboard.isKeyDown(Keyboard.KEY_Y)) 
			axisId = 1;
		else if (Keyboard.isKeyDown(Keyboard.KEY_Z)) 
			axisId = 2;
		
		// C, T and K pick the mode; T is also recorded in keys[12].
		if (Keyboard.isKeyDown(Keyboard.KEY_C)) 
			editingId = 0;
		else if (Keyboard.isKeyDown(Keyboard.KEY_T))
			editingId = 1;
		else if (Keyboard.isKeyDown(Keyboard.KEY_K)) 
			editingId = 2;
		
		boolean planeEdited = false;
		// Vertex mode: Up and Down move every point of the selected plane by 0.1 along the chosen
		// axis on each frame, so at 90 frames a second a one-second hold moves it 9 units. Holding
		// both keys cancels out.
		if (editingId == 0) {
			Plane plane = model.planes.get(selectedPlane);
			for (int i = 0; i < plane.points.length; i++) {
				if (keys[14]) {
					if (axisId == 0) {
						plane.points[i].x += 0.1;
						planeEdited = true;
					} else if (axisId == 1) {
						plane.points[i].y += 0.1;
						planeEdited = true;
					} else if (axisId == 2) {
						plane.points[i].z += 0.1;
						planeEdited = true;
					}
				}
				if (keys[15]) {
					if (axisId == 0) {
						plane.points[i].x -= 0.1;
						planeEdited = true;
					} else if (axisId == 1) {
						plane.points[i].y -= 0.1;
						planeEdited = true;
					} else if (axisId == 2) {
						plane.points[i].z -= 0.1;
						planeEdited = true;
					}
				}
			}
		} else if (editingId == 1) {
			// Translation mode: the arrows shift every texture coordinate by 0.05 on each frame.
			Plane plane = model.planes.get(selectedPlane);
			for (int i = 0; i < plane.points.length; i++) {
				if (keys[14]) {
					plane.textureCoords[i].y += speedRef / 2.0f;
					planeEdited = true;
				}
				if (keys[15]) {
					plane.textureCoords[i].y -= speedRef / 2.0f;
					planeEdited = true;
				}
				if (keys[16]) {
					plane.textureCoords[i].x -= speedRef / 2.0f;
					planeEdited = true;
				}
				if (keys[17]) {
					plane.textureCoords[i].x += speedRef / 2.0f;
					planeEdited = true;
				}
			}
		} else if (editingId == 2) {
			// Scaling mode: coordinates are scaled about (0,0) by 1.05 or 0.95 each frame, so u =
			// 0.5 becomes 0.525 after one frame of Up, while 0 stays 0.
			Plane plane = model.planes.get(selectedPlane);
			for (int i = 0; i < plane.points.length; i++) {
				if (keys[14]) {
					plane.textureCoords[i].x *= 1 + speedRef / 2.0f;
					plane.textureCoords[i].y *= 1 + speedRef / 2.0f;
					planeEdited = true;
				}
				if (keys[15]) {
					plane.textureCoords[i].x *= 1 - speedRef / 2.0f;
					plane.textureCoords[i].y *= 1 - speedRef / 2.0f;
					planeEdited = true;
				}
			}
		}
		// A left drag in translation mode shifts the coordinates by a tenth of the pixel delta, so
		// a 10 pixel drag moves one whole texture width. Vertex mode has no drag edit.
		if (Mouse.isButtonDown(0)) {
			if (editingId == 1) {
				Plane plane = model.planes.get(selectedPlane);
				for (int i = 0; i < plane.points.length; i++) {
					plane.textureCoords[i].x += mouseD.x / 10;
					plane.textureCoords[i].y += mouseD.y / 10;
					
				}
				// Set even when the mouse did not move, so the tab is rebuilt on every frame the
				// button is held in this mode.
				planeEdited = true;
			} else if (editingId == 2) {
				// Dragging right scales the coordinates up by a hundredth of the pixel delta, left
				// scales them down. For example, dx = 5 multiplies them by 1.05.
				if (mouseD.x != 0) {
					Plane plane = model.planes.get(selectedPlane);
					for (int i = 0; i < plane.points.length; i++) {
						plane.textureCoords[i].x *= (1 + mouseD.x / 100);
						plane.textureCoords[i].y *= (1 + mouseD.x / 100);
						
					}
					planeEdited = true;
				}
			}
		}
		// Rebuilds the selected tab so the text fields show the values changed by the keys or
		// mouse. Without this, a later Load would write the old field values back over the edit.
		// The rebuild runs on the event thread, which owns the Swing components.
		if (planeEdited) {
			SwingUtilities.invokeLater(() -> {
				// Reads the tab that is selected when the task runs, not when it was queued.
				selectedPlane = (short) tabbedPane.getSelectedIndex();
				planeEditorPanel = loadPlane(selectedPlane);
				JScrollPane scrollPane = new JScrollPane();
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
				scrollPane.setViewportView(planeEditorPanel);
				tabbedPane.setComponentAt(selectedPlane, scrollPane);
				frame.revalidate();
			});
		}
		// Stops the loop after the current frame.
		if (Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)) 
			loopGo = false;
		//handle mouse wheel
		int dWheel = Mouse.getDWheel();
		// One notch in then one out leaves the zoom at 1.1 × 0.9 = 0.99, not 1.
		if (dWheel != 0) {
			if (dWheel > 0) {
				scaleView.x *= 1.1f;
				scaleView.y *= 1.1f;
				scaleView.z *= 1.1f;
			} else {
				scaleView.x *= 0.9f;
				scaleView.y *= 0.9f;
				scaleView.z *= 0.9f;
			}
		}
		if (navigate) {
			// origin moves the world, so Space lowering it raises the view and Shift does the
			// reverse.
			if (keys[4]) 
				origin.y -= speedRef;
			if (keys[6]) 
				origin.y += speedRef;
			// Point holds ints, so each float sum is cast back: with mp.x = 10 and dx = 4, 10 +
			// 0.8 becomes 10.
			mp.x += mouseD.x / 5;
			mp.y -= mouseD.y / 5;
			// Pitch is clamped so the view cannot turn past nearly straight up or down.
			if (mp.y >= 85) 
				mp.y = 85;
			if (mp.y <= -70) 
				mp.y = -70;
			//wrap the rotation around the Y axis
			if (mp.x >= 360) 
				mp.x -= 360;
			if (mp.x <= -360) 
				mp.x += 360;
			//handle the moving directions
			double angle = mp.x;
			if (keys[0] && keys[1] && !keys[2] && !keys[3]) {
				angle -= 45;
			} else if (keys[0] && !keys[1] && !keys[2] && keys[3]) {
				angle += 45;
			} else if (!keys[0] && keys[1] && keys[2] && !keys[3]) {
				angle -= 135;
			} else if (!keys[0] && keys[1] && !keys[2] && !keys[3]) {
				angle -= 90;
			} else if (!keys[0] && !keys[1] && keys[2] && keys[3]) {
				angle += 135;
			} else if (!keys[0] && !keys[1] && keys[2] && !keys[3]) {
				angle += 180;
			} else if (!keys[0] && !keys[1] && !keys[2] && keys[3]) {
				angle += 90;
			}
			// Base speed is 0.1; Alt multiplies it to 0.15, and Ctrl divides it to about 0.067.
			if (!keys[0] && !keys[1] && !keys[2] && !keys[3]) {
				speed = 0.0f;
			} else {
				speed = speedRef;
				if (keys[8]) 
					speed *= 1.5f;
				else if (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL)) 
					speed /= 1.5f;
			}
			// With yaw 0 and W, origin.z grows by 0.1 and the world comes toward the camera; with
			// D (angle 90), origin.x drops by 0.1.
			origin.x -= speed * sin(toRadians(angle));
			origin.z += speed * cos(toRadians(angle));
		}
	}
	
	/**
	 * Pitch, then yaw, then translation, so rotation is about the camera and the world is moved
	 * beneath it; reversing the order would orbit the scene's origin.
	 */
	private void move() {
		// move the cam accordingly
		glRotatef(mp.y, 1, 0, 0);
		glRotatef(mp.x, 0, 1, 0);
		glTranslatef(origin.x, origin.y, origin.z);
	}

	// Synchronized with render and logInput, so a frame never walks the plane list while a button
	// changes it.
	@Override
	public synchronized void actionPerformed(ActionEvent e) {
		// Only buttons reach this listener; the checkbox has its own handler, so the cast holds.
		JButton button = (JButton) e.getSource();
		if (button.getText().equals("Load")) {
			// Load copies the selected tab's text fields into the plane and recalculates its
			// normal.
			syncPlanes();
		} else if (button.getText().equals("Add Triangle")) {
			addNewPlane((byte) 3);
		} else if (button.getText().equals("Add Quad")) {
			addNewPlane((byte) 4);
		} else if (button.getText().equals("Invert Normal")) {
			// Syncs first so typed values are kept, then inverts and rebuilds the tab so the
			// normal fields show the new normal.
			syncPlanes();
			model.planes.get(selectedPlane).invertNormal();
			selectedPlane = (short) tabbedPane.getSelectedIndex();
			planeEditorPanel = loadPlane(selectedPlane);
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setViewportView(planeEditorPanel);
			tabbedPane.setComponentAt(selectedPlane, scrollPane);
			frame.revalidate();
		} else if (button.getText().equals("Copy Plane")) {
			syncPlanes();
			copyPlane();
		} else if (button.getText().equals("Delete Plane") && model.planes.size() > 1) {
			model.planes.remove(selectedPlane);
			tabbedPane.removeTabAt(selectedPlane);
			// After deleting the last tab the selection steps back: with 3 planes and index 2
			// selected, removal leaves 2 planes and index 1.
			if (selectedPlane == model.planes.size())
				selectedPlane--;
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setViewportView(planeEditorPanel);
			tabbedPane.setComponentAt(selectedPlane, scrollPane);
			frame.revalidate();
		} else if (button.getText().equals("Save")) 
			saveModel();
	}
	
	/**
	 * Parses every field of the selected plane back into it; a non-numeric entry makes parseFloat
	 * throw, leaving the points before it already updated. The normal always comes from
	 * calculateNormal, never from the normal fields.
	 */
	public void syncPlanes() {
		for (int i = 0; i < model.planes.get(selectedPlane).points.length; i++) {
			model.planes.get(selectedPlane).points[i].x = Float.parseFloat(vertexTextFields[i * 3 + 0].getText());
			model.planes.get(selectedPlane).points[i].y = Float.parseFloat(vertexTextFields[i * 3 + 1].getText());
			model.planes.get(selectedPlane).points[i].z = Float.parseFloat(vertexTextFields[i * 3 + 2].getText());
			model.planes.get(selectedPlane).textureCoords[i].x = Float.parseFloat(textureCoordTextFields[i * 2].getText());
			model.planes.get(selectedPlane).textureCoords[i].y = Float.parseFloat(textureCoordTextFields[i * 2 + 1].getText());
		}
		model.planes.get(selectedPlane).normal = model.planes.get(selectedPlane).calculateNormal();
	}
	
	/**
	 * Appends a unit-sized triangle or quad, centred on the origin in the z = 0 plane and wound
	 * clockwise as seen from +z, the winding glFrontFace(GL_CW) treats as front. It then adds a
	 * tab for it and selects it.
	 */
	public void addNewPlane(byte pointCount) {
		if (pointCount == 3) {
			Vector3f[] points = new Vector3f[] {
				new Vector3f(-0.5f, -0.5f, 0.0f),
				new Vector3f(0.0f, 0.5f, 0.0f),
				new Vector3f(0.5f, -0.5f, 0.0f)
			};
			// Texture coordinates cover the whole image, with the apex at the top centre.
			Vector2f[] textureCoords = new Vector2f[] {
				new Vector2f(0.0f, 0.0f),
				new Vector2f(0.5f, 1.0f),
				new Vector2f(1.0f, 0.0f)
			};
			Plane plane = new Plane(points, textureCoords);
			model.planes.add(plane);
		} else if (pointCount == 4) {
			Vector3f[] points = new Vector3f[] {
				new Vector3f(-0.5f, -0.5f, 0.0f),
				new Vector3f(-0.5f, 0.5f, 0.0f),
				new Vector3f(0.5f, 0.5f, 0.0f),
				new Vector3f(0.5f, -0.5f, 0.0f)
			};
			Vector2f[] textureCoords = new Vector2f[] {
				new Vector2f(0.0f, 0.0f),
				new Vector2f(0.0f, 1.0f),
				new Vector2f(1.0f, 1.0f),
				new Vector2f(1.0f, 0.0f)
			};
			Plane plane = new Plane(points, textureCoords);
			model.planes.add(plane);
		}
		planeEditorPanel = loadPlane((short) (model.planes.size() - 1));
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setViewportView(planeEditorPanel);
		tabbedPane.addTab(model.planes.size() + "", null, scrollPane, "Points: " + model.planes.get(model.planes.size() - 1).points.length);
		frame.revalidate();
		selectedPlane = (short) (model.planes.size() - 1);
		// Selecting the new tab fires TabHandler, which rebuilds it so the field arrays point at
		// the new plane.
		tabbedPane.setSelectedIndex(selectedPlane);
	}
	
	/**
	 * Points and texture coordinates are copied into new vectors, so later edits to either plane
	 * leave the other untouched. The copy is appended, given a tab and selected.
	 */
	public void copyPlane() {
		Plane oldPlane = model.planes.get(selectedPlane);
		Vector3f[] points = new Vector3f[oldPlane.points.length];
		Vector2f[] textureCoords = new Vector2f[oldPlane.textureCoords.length];
		for (int k = 0; k < oldPlane.points.length; k++) {
			points[k] = new Vector3f(oldPlane.points[k].x, oldPlane.points[k].y, oldPlane.points[k].z);
			textureCoords[k] = new Vector2f(oldPlane.textureCoords[k].x, oldPlane.textureCoords[k].y);
		}
		Plane plane = new Plane(points, textureCoords);
		plane.cull = oldPlane.cull;
		plane.boundingBox = oldPlane.boundingBox;
		model.planes.add(plane);
		planeEditorPanel = loadPlane((short) (model.planes.size() - 1));
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setViewportView(planeEditorPanel);
		tabbedPane.addTab(model.planes.size() + "", null, scrollPane, "Points: " + model.planes.get(model.planes.size() - 1).points.length);
		selectedPlane = (short) (model.planes.size() - 1);
		tabbedPane.setSelectedIndex(selectedPlane);
		frame.revalidate();
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			loopGo = false;
		
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		// Exports once on each release of P, unlike the polled P in logInput.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			loopGo = false;
		if (e.getKeyCode() == KeyEvent.VK_P)
			exportModel();
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		
	}
	
	/**
	 * Writes a header line, the name, the texture path, the cull flag and a blank line. Each plane
	 * then gets a "planeN" line, its bounding box, two lines per point and "EndPlane". A point
	 * (1,2,3) with texture (0.5,1) is written as 1.0\2.0\3.0 and 0.5\1.0. Any exception is printed
	 * and the method returns.
	 */
	private void saveModel() {
		try {
			String fileString = "#DanModelFormat\n";
			fileString += model.name + "\n";
			fileString += textureFilePath + "\n";
			fileString += model.cull + "\n\n";
			for (int i = 0; i < model.planes.size(); i++) {
				Plane plane = model.planes.get(i).getPlane();
				fileString += "plane" + i + "\n";
				fileString += plane.boundingBox + "\n";
				for (int k = 0; k < plane.points.length; k++) {
					fileString += plane.points[k].x + "\\" + plane.points[k].y + "\\" + plane.points[k].z + "\n";
					fileString += plane.textureCoords[k].x + "\\" + plane.textureCoords[k].y + "\n";
				}
				fileString += "EndPlane";
				if (i != model.planes.size() - 1) 
					fileString += "\n";
			}
			// Overwrites the file the model was loaded from.
			FileWriter fw = new FileWriter(new File(modelSaveFilePath));
			fw.write(fileString);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same format as saveModel, but output is triangles only: each quad becomes two consecutive
	 * planes from triangulate and planes of other sizes are skipped. planeCount numbers output
	 * planes, so a quad followed by a triangle gives plane0, plane1 and plane2.
	 */
	private void exportModel() {
		try {
			String fileString = "#DanModelFormat\n";
			fileString += model.name + "\n";
			fileString += textureFilePath + "\n";
			fileString += model.cull + "\n\n";
			short planeCount = 0;
			for (int i = 0; i < model.planes.size(); i++) {
				Plane plane = model.planes.get(i).getPlane();
				if (plane.points.length == 3) {
					fileString += "plane" + planeCount + "\n";
					fileString += plane.boundingBox + "\n";
					for (int k = 0; k < 3; k++) {
						fileString += plane.points[k].x + "\\" + plane.points[k].y + "\\" + plane.points[k].z + "\n";
						fileString += plane.textureCoords[k].x + "\\" + plane.textureCoords[k].y + "\n";
					}
					fileString += "EndPlane";
					if (i != model.planes.size() - 1) 
						fileString += "\n";
					planeCount++;
				} else if (plane.points.length == 4) {
					Plane[] planeArray = plane.triangulate();
					fileString += "plane" + planeCount + "\n";
					// Each triangle writes its own bounding box rather than the quad's.
					fileString += planeArray[0].boundingBox + "\n";
					for (int k = 0; k < 3; k++) {
						fileString += planeArray[0].points[k].x + "\\" + planeArray[0].points[k].y + "\\" + planeArray[0].points[k].z + "\n";
						fileString += planeArray[0].textureCoords[k].x + "\\" + planeArray[0].textureCoords[k].y + "\n";
					}
					fileString += "EndPlane\n";
					fileString += "plane" + (planeCount + 1) + "\n";
					fileString += planeArray[1].boundingBox + "\n";
					for (int k = 0; k < 3; k++) {
						fileString += planeArray[1].points[k].x + "\\" + planeArray[1].points[k].y + "\\" + planeArray[1].points[k].z + "\n";
						fileString += planeArray[1].textureCoords[k].x + "\\" + planeArray[1].textureCoords[k].y + "\n";
					}
					fileString += "EndPlane";
					if (i != model.planes.size() - 1) 
						fileString += "\n";
					planeCount += 2;
				}
			}
			FileWriter fw = new FileWriter(new File(exportFilePath));
			fw.write(fileString);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//inner class
	class TabHandler implements ChangeListener {
		
		/**
		 * Rebuilds the newly selected tab so the field arrays, and so syncPlanes, refer to it.
		 */
		public TabHandler() {
			
		}
		
		@Override
		public void stateChanged(ChangeEvent e) {
			// Once another tab is selected the arrays stop pointing at the previous tab's fields,
			// so values typed there and not loaded are never read.
			selectedPlane = (short) tabbedPane.getSelectedIndex();
			planeEditorPanel = loadPlane(selectedPlane);
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setViewportView(planeEditorPanel);
			tabbedPane.setComponentAt(selectedPlane, scrollPane);
			frame.revalidate();
		}
	}
	
	//another inner class
	class CheckBoxHandler implements ActionListener {
		
		/**
		 * Flips model.cull instead of reading the box, so it relies on loadPlane creating each box
		 * with the current model.cull.
		 */
		public CheckBoxHandler() {
			
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			selectedPlane = (short) tabbedPane.getSelectedIndex();
			model.cull = !model.cull;
		}
	}
	
	/**
	 * Loads a PNG through Slick's TextureLoader, which needs the GL context. After a
	 * FileNotFoundException it tries the same path once more; if loading still fails, the result
	 * is null.
	 */
	public Texture getTexture(String key) {
		try {
			return TextureLoader.getTexture("png", new FileInputStream(new File(key)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			try {
				return TextureLoader.getTexture("png", new FileInputStream(new File(key)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
