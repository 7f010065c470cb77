package com.dorraria.zombietool.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraria.zombietool.Interfaces.callback.copyFileCallback;
import com.dorraria.zombietool.Interfaces.callback.deletefileCallback;
import com.dorraria.zombietool.MainActivity;
import com.dorraria.zombietool.R;
import com.dorraria.zombietool.data;
import com.dorraria.zombietool.utils.file.DeleteFile;
import com.dorraria.zombietool.utils.file.FileTool;
import com.dorraria.zombietool.utils.file.copyFile;
import com.dorraria.zombietool.view.LoadToastUtils;

import java.io.File;
import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Each row is either a downloadable entry (isHttp) with only an import button, or a local save
 * with delete and use buttons.
 */
public class listadapter extends BaseAdapter{

    public List<listMessage> mData;
    public Context mContext;
    public LoadToast toast;


    public listadapter(Context mContext, List<listMessage> data) {
        this.mData = data;
        this.mContext = mContext;
    }

    public int getCount() {
        return mData.size();
    }
    public Object getItem(int i) {
        return mData.get(i);
    }
    public long getItemId(int i) {
        // The row id is the same as its position in mData.
        return i;
    }

    //适配器
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new view is inflated for every row and the recycled view passed in is not reused.
        if (mData.get(position).isHttp()) {
            return isHttp(view,position);
        } else {
            return notHttp(view,position);
        }
    }

    public View isHttp(View view,final int position) {
        final Zujian zujian = new Zujian();
        view = LayoutInflater.from(mContext).inflate(R.layout.backup_list_down, null);
        zujian.name = view.findViewById(R.id.backup_list_down_name);
        zujian.message = view.findViewById(R.id.backup_list_down_message);
        zujian.user = view.findViewById(R.id.backup_list_down_user);
        zujian.name.setText(mData.get(position).getName());
        zujian.message.setText(mData.get(position).getMessage());
        zujian.user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Import uses the row index captured when this view was built.
                inputcd(view,position);
            }
        });
        return view;
    }

    public View notHttp(View view,final int position) {
        final Zujian zujian = new Zujian();
        view = LayoutInflater.from(mContext).inflate(R.layout.backup_list, null);
        zujian.name = view.findViewById(R.id.backup_list_name);
        zujian.message = view.findViewById(R.id.backup_list_message);
        zujian.delete = view.findViewById(R.id.backup_list_delete);
        zujian.user = view.findViewById(R.id.backup_list_user);
        zujian.name.setText(mData.get(position).getName());
        zujian.message.setText(mData.get(position).getMessage());
        zujian.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteOnClick((Button) view,position);
            }
        });

        zujian.user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userOnClick((Button) view,position);
            }
        });
        return view;
    }

    /**
     * 删除存档
     * @param delete
     * @param position
     */
    public void deleteOnClick(final Button delete, final int position) {
        new AlertDialog.Builder(mContext).setTitle("警告").setMessage("此操作会清空此存档的游戏进度与数据且无法恢复!!\n" + "\n" + "一经确定无法恢复!").setPositiveButton("确定删除",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Each delete click creates its own LoadToast, separate from the shared toast
                    // field.
                    final LoadToast loadToast = new LoadToast(mContext);
                    loadToast.setText("正在删除...");
                    loadToast.show();
                    DeleteFile.get().godelete(new File(mData.get(position).getPath()), new deletefileCallback() {
                        @Override
                        public void finish() {
                            // The delete callback may arrive off the UI thread, so post runs the
                            // toast and refresh on the button's thread.
                            delete.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadToast.success();
                                    data.mRefreshDataCallback.start();
                                }
                            });
                        }
                    });
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    /**
     * 使用存档
     * @param user
     * @param position
     */
    public void userOnClick(final Button user, final int position) {
        new AlertDialog.Builder(mContext).setTitle("警告").setMessage("此操作会覆盖当前游戏进度与数据且无法恢复!!\n如当前游戏进度比较重要请先备份!\n" + "\n" + "一经确定无法恢复!").setPositiveButton("确定覆盖",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    final LoadToast loadToast = new LoadToast(mContext);
                    loadToast.setText("正在使用...");
                    loadToast.show();
                    // The target is the live game data path. It is cleared first and the chosen
                    // save is then copied into it.
                    final String datapath = data.game_data;
                    DeleteFile.get().godelete(new File(datapath), new deletefileCallback() {
                        @Override
                        public void finish() {
                            File gameData = new File(datapath);
                            // If a plain file still sits at datapath after the delete pass, it is
                            // removed before copying.
                            if (gameData.isFile()){
                                gameData.delete();
                            }
                            copyFile.start(new copyFileCallback() {
                                @Override
                                public void copyFileResult(final boolean success, final String message) {
                                    user.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (success) {
                                                loadToast.success();
                                                // On success, the save's name and message are
                                                // written to userdata.txt, separated by a newline.
                                                FileTool.settext(data.app_data + "/files/userdata.txt",mData.get(position).getName() + "\n" + mData.get(position).getMessage());
                                                Toast.makeText(mContext, "使用存档成功", Toast.LENGTH_SHORT).show();
                                                data.mRefreshDataCallback.start();
                                            } else {
                                                loadToast.error();
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                                // The list is refreshed on failure as well, because
                                                // the game data may already have been cleared.
                                                data.mRefreshDataCallback.start();
                                            }
                                        }
                                    });
                                }
                            }, mData.get(position).getPath(), datapath);
                        }
                    });
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    /**
     * 备份存档
     * @param button
     * @param id
     */
    public void inputcd(final View button,final int id) {
        AlertDialog.Builder backup_dialog = new AlertDialog.Builder(mContext);
        final View layout=LayoutInflater.from(mContext).inflate(R.layout.backup_dialog,null);
        backup_dialog.setTitle("导入存档");
        backup_dialog.setView(layout);
        backup_dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        backup_dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditText editText = layout.findViewById(R.id.backup_name);
                final String name = editText.getText().toString();
                // An empty name is rejected with a toast, and the dialog still closes.
                if (name.equals("")) {
                    Toast.makeText(mContext, "请输入该存档名字", Toast.LENGTH_SHORT).show();
                } else {
                    // Backups are stored under app_data/files/backup/<name>. An existing name asks
                    // before it is overwritten.
                    if (new File(data.app_data + "/files/backup/" + name).exists()) {
                        AlertDialog.Builder dialog = MainActivity.CreateDialog(mContext,"警告","已经含有该存档，是否覆盖？");
                        dialog.setPositiveButton("覆盖存档", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The toast field is shared. backupResult ends whichever toast was
                                // stored last.
                                toast = LoadToastUtils.get(mContext).start("正在备份...",true);
                                covercd(name,button,id);
                            }
                        });
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();

                    } else {
                        toast = LoadToastUtils.get(mContext).start("正在备份...",true);
                        copyFile.start(new copyFileCallback() {
                            @Override
                            public void copyFileResult(boolean result, String message) {
                                backupResult(result,message,button);
                            }
                        },mData.get(id).getPath(),data.app_data + "/files/backup/" + name);
                    }
                }
            }
        }).show();
    }

    /**
     * 覆盖同存档
     * @param name
     * @param button
     * @param id
     */
    public void covercd(final String name,final View button,final int id) {
        final File source = new File(mData.get(id).getPath());
        final File[] files = source.listFiles();
        if (!source.exists()) {
            Toast.makeText(mContext, "存档目录不存在，备份失败!", Toast.LENGTH_SHORT).show();
            toast.error();
        } else if (files == null || files.length==0) {
            Toast.makeText(mContext, "存档为空，备份失败!", Toast.LENGTH_SHORT).show();
            toast.error();
        } else {
            // The old backup with this name is removed first, then the source is copied into the
            // same name.
            DeleteFile.get().godelete(new File(data.app_data + "/files/backup/" + name), new deletefileCallback() {
                @Override
                public void finish() {
                    copyFile.start(new copyFileCallback() {
                        @Override
                        public void copyFileResult(boolean result, String message) {
                            backupResult(result,message,button);
                        }
                    }, mData.get(id).getPath(), data.app_data + "/files/backup/" + name);
                }
            });
        }
    }

    /**
     * 备份完成
     * @param result
     * @param message
     * @param button
     */
    public void backupResult(final boolean result, final String message,final View button) {
        // The copy callback may run off the UI thread, so the result is posted through the view.
        button.post(new Runnable() {
            @Override
            public void run() {
                // The refresh runs before the toast shows the result, for both success and
                // failure.
                data.mRefreshDataCallback.start();
                if (result) {
                    toast.success();
                    Toast.makeText(mContext, "导入成功", Toast.LENGTH_SHORT).show();
                } else {
                    toast.error();
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //组件
    public final class Zujian {
        /**
         * A holder for the row's widgets; delete stays unset on download rows.
         */
        Button delete,user;
        TextView name, message;
    }
}
