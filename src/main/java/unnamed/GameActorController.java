/*
 * A libGDX application listener that owns one spine-animated actor and draws it each frame.
 * create() builds the sprite batch, a skeleton renderer with premultiplied alpha and the actor,
 * then queues loading of the "type_default" show type. Most methods that change the actor post
 * their work through Gdx.app.postRunnable so it runs on the render thread between frames;
 * recreateDefault, setQuestionTime, setPreShowType and setPositionX act directly on the calling
 * thread. Nothing is drawn until setRendering(true) is called.
 */
package unnamed;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.belvilor.android.general_child.game.activities.BaseGameActivity;
import com.belvilor.android.general_child.game.model.XiaowaActor;
import com.esotericsoftware.spine.SkeletonRenderer;

public class GameActorController extends ApplicationAdapter {

    private BaseGameActivity activity;

    private SpriteBatch batch;

    private XiaowaActor actor;

    private SkeletonRenderer skeletonRenderer;

    /**
     * Gates drawing in render(); stays false until a caller switches it on.
     */
    private boolean rendering = false;

    public GameActorController(BaseGameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        skeletonRenderer = new SkeletonRenderer();
        skeletonRenderer.setPremultipliedAlpha(true);

        actor = new XiaowaActor(activity, this);
        // recreate posts a runnable, so the actor exists here but loads its first type only after
        // create() returns.
        recreate("type_default");

        initState();
    }

    private void initState() {

    }

    /**
     * Unlike recreate, this neither stops sound nor is posted, so it runs immediately on the
     * caller's thread.
     */
    public void recreateDefault() {
        actor.creat("type_default");
    }

    public boolean isDefaultType() {
        return actor != null && actor.isDefaultType();
    }

    public String getPreShowType() {
        // Falls back to "type_default" when there is no actor yet, that is before create() has
        // run.
        return actor != null ? actor.mPreShowType : "type_default";
    }

    public void setPreShowType(String type) {
        if(actor != null) {
            actor.mPreShowType = type;
        }
    }

    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    public void recreateCurrent() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (actor != null) {
                    // Sound is stopped before rebuilding so the old type's audio does not keep
                    // playing over the new one.
                    actor.stopSound();
                    // mShowType is read when the runnable runs, not when it was posted, so a type
                    // change in between is picked up.
                    actor.creat(actor.mShowType);
                }
            }
        });
    }

    public void recreate(final String type) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (actor != null) {
                    actor.stopSound();
                    actor.creat(type);
                }
            }
        });
    }

    public void stopSound() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (actor != null) {
                    actor.stopSound();
                }
            }
        });
    }

    public void playNativeSound(final String soundName) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (actor != null) {
                    actor.playNativeSound(soundName);
                }
            }
        });
    }

    public void playStatusSound() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (actor != null) {
                    actor.playStatusSound();
                }
            }
        });
    }

    public void setQuestionTime(int time) {
        if (actor != null) {
            actor.setQuestionTime(time);
        }
    }

    public void recreateWithPreShow() {
        if (actor != null) {
            // An empty pre-show type falls back to "type_default".
            recreate(StringUtils.isEmpty(actor.mPreShowType) ? "type_default" : actor.mPreShowType);
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    @Override
    public void render() {
        super.render();
        // Clears with zero alpha every frame, so areas outside the skeleton stay transparent.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        // color buffer bit
        Gdx.gl.glClear(16384);

        // The actor is drawn only when rendering is on, it is not preparing and its position is
        // not the origin; actor is non-null here once create() has run.
        if (rendering && !actor.isPreparing && (actor.positionX != 0 || actor.positionY != 0)) {
            actor.render();

            batch.begin();
            // The skeleton must be drawn between begin and end of the shared batch.
            skeletonRenderer.draw(batch, actor.mSkeleton);
            batch.end();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Null checks let dispose run safely even if create() never ran.
        if (batch != null) {
            batch.dispose();
        }
        if (actor != null) {
            actor.dispose();
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    public void setPositionX(int positionX, int positionY) {
        if(actor != null) {
            actor.positionX = positionX;
        }
    }
}
